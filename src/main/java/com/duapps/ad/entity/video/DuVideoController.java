package com.duapps.ad.entity.video;

/**
 * Controls the video of a native ad that has one.
 */
public interface DuVideoController {
}
