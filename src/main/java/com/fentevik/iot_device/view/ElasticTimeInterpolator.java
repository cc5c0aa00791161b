package com.fentevik.iot_device.view;

import android.animation.TimeInterpolator;

public class ElasticTimeInterpolator implements TimeInterpolator {
    @Override
    public float getInterpolation(float input) {
        //These coefficients can be adjusted to change the properties of the damping motion, like frequency and amplitude
        float c=4.f;
        float sinCoefficient=2f;
        double ret;

        // Below 0.13 a cubic-plus-square curve rises from 0 (input 0 gives -4+3+1 = 0). After
        // that, a sine damped by exp(2*input) swings around 1; input 1 gives about 0.9998.
        if (input<0.13){
            ret=c*Math.pow(2.2*input-1,3)+3*Math.pow(2.3*input-1,2)+1 ;
            return (float)ret;
        }
        else{
            ret=.2*Math.sin(22+4*input*Math.PI*sinCoefficient)/Math.exp(2*input)+1;
            return (float)ret;
        }
    }
}
