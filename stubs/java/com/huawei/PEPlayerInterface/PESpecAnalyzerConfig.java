package com.huawei.PEPlayerInterface;

/**
 * Stand-in for the PEPlayer SDK's spectrum analyzer settings of the audio visualization.
 */
public class PESpecAnalyzerConfig {
    public double attenuation;
    public int cutoffFreq;
}
