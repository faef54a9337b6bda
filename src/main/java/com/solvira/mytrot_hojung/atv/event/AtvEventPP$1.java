package com.solvira.mytrot_hojung.atv.event;

import android.os.CountDownTimer;

/**
 * Countdown that lowers the owning screen's _diff once per interval.
 */
public class AtvEventPP$1 extends CountDownTimer {

    public final AtvEventPP _atv;

    public AtvEventPP$1(AtvEventPP atv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        _atv = atv;
    }

    /**
     * Runs once per interval, e.g. once a second for the 4-hour timer.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // 틱마다 남은 시간을 1씩 줄인다.
        _atv._diff--;
    }

    /**
     * Nothing runs at the end, so _diff simply stops changing.
     */
    @Override
    public void onFinish() {

    }
}
