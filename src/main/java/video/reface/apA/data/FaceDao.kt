package video.reface.apA.data

import androidx.room.Dao

/**
 * Declares no queries, so Room's generated implementation offers no face operations.
 */
@Dao
interface FaceDao
{
}
