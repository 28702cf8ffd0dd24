// Stand-in for Umeng social's SocializeConfig (what UMSocialService.getConfig() gives): records the platforms removed from the share panel.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.List;

public class SocializeConfig {

	private final List<SHARE_MEDIA> removedPlatforms = new ArrayList<SHARE_MEDIA>();

	public void removePlatform(SHARE_MEDIA... platforms) {
		for (SHARE_MEDIA p : platforms) {
			if (!removedPlatforms.contains(p)) {
				removedPlatforms.add(p);
			}
		}
	}

	public List<SHARE_MEDIA> getRemovedPlatforms() {
		return removedPlatforms;
	}
}
