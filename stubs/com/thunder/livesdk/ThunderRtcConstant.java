// Stand-in for the Thunder live media SDK (com.thunder.livesdk): no media; calls succeed and
// the events the app waits for come back through ThunderEventHandler on the engine looper.
package com.thunder.livesdk;

public class ThunderRtcConstant {
    public static class ReverbExParameter {
        public float mRoomSize;
        public float mPreDelay;
        public float mReverberance;
        public float mHfDamping;
        public float mToneLow;
        public float mToneHigh;
        public float mWetGain;
        public float mDryGain;
        public float mStereoWidth;
    }

    public static class CompressorParam {
        public int mThreshold;
        public int mMakeupGain;
        public int mRatio;
        public int mKnee;
        public int mReleaseTime;
        public int mAttackTime;
    }

    public static class LimterParam {
        public float fCeiling;
        public float fThreshold;
        public float fPreGain;
        public float fRelease;
        public float fAttack;
        public float fLookahead;
        public float fLookaheadRatio;
        public float fRMS;
        public float fStLink;
    }
}
