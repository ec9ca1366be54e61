/*
 * Drives a WaveView with three property animators played together: the wave shifts continuously,
 * the water level rises once, and the amplitude swells and shrinks without end. The set is built
 * in the constructor; showWave turns the wave on and starts the set, and stopAnimation ends it.
 */
package com.jb.networkmaster.function.flowmanagement.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.List;

public class WaveAnimationController {
    private AnimatorSet animatorSet;
    private WaveView waveView;

    public WaveAnimationController(WaveView waveView) {
        this.waveView = waveView;
        initAnimators();
    }

    public void showWave() {
        waveView.setShowWave(true);

        if (null != animatorSet) {
            animatorSet.start();

        }
    }

    private void initAnimators() {
        List<Animator> animatorList = new ArrayList<>();

        // ObjectAnimator finds setWaveShiftRatio and the other setters on WaveView by property
        // name, so renaming them there breaks the animation. The shift runs from 0 to 1 every
        // second at constant speed.
        ObjectAnimator moveAnimator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
        moveAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        moveAnimator.setDuration(1000);
        moveAnimator.setInterpolator(new LinearInterpolator());
        animatorList.add(moveAnimator);

        // Runs once, from 0 to 0.2 over 10 s and slowing toward the end; it then holds its final
        // value while the other two keep repeating.
        ObjectAnimator levelAnimator = ObjectAnimator.ofFloat(waveView, "waterLevelRatio", 0f, 0.2f);
        levelAnimator.setDuration(10000);
        levelAnimator.setInterpolator(new DecelerateInterpolator());
        animatorList.add(levelAnimator);

        // Reverse mode takes it from 0.01 to 0.04 and back, one full swing every 10 s.
        ObjectAnimator amplitudeAnimator = ObjectAnimator.ofFloat(waveView, "amplitudeRatio", 0.01f, 0.04f);
        amplitudeAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        amplitudeAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        amplitudeAnimator.setDuration(5000);
        amplitudeAnimator.setInterpolator(new LinearInterpolator());
        animatorList.add(amplitudeAnimator);

        animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorList);
    }

    public void stopAnimation() {
        if (animatorSet != null) {
            // end() moves every animator to its final value instead of freezing it at the current
            // one.
            animatorSet.end();
        }
    }
}
