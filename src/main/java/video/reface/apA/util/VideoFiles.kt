package video.reface.apA.util

import io.reactivex.Completable
import java.io.File

/** Converts an mp4 to a gif of at most maxFps frames per second (ConvertToGifOnSubscribe). */
fun convertToGif(inputFile: File, maxFps: Float, outputFile: File): Completable =
    Completable.create(ConvertToGifOnSubscribe(inputFile, maxFps, outputFile))

/** Pads a video to the given width/height ratio (MakeNewRatioOnSubscribe). */
fun makeNewRatio(inputFile: File, newRatio: Float, outputFile: File): Completable =
    Completable.create(MakeNewRatioOnSubscribe(inputFile, newRatio, outputFile))

/** Loops a video until it lasts at least minDuration seconds (RepeatIfShortCallable). */
fun repeatIfShort(inputFile: File, outputFile: File, minDuration: Float): Completable =
    Completable.defer(RepeatIfShortCallable(outputFile, minDuration, inputFile))
