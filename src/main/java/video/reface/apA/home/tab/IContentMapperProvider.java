package video.reface.apA.home.tab;

import video.reface.apA.home.tab.items.mapper.HomeTabContentMapper;

/**
 * Implemented by the activity that hosts the home tabs: one content mapper for all tab pages.
 */
public interface IContentMapperProvider {
    HomeTabContentMapper getContentMapper();
}
