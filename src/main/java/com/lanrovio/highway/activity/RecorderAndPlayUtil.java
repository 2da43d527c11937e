package com.lanrovio.highway.activity;

/**
 * Voice recording and playback helper of the road report screen. The screen keeps a field of this
 * type but never creates one (recording goes through AudioRecoderUtils), so it has no members.
 */
public class RecorderAndPlayUtil {
}
