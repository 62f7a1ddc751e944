/*
 * Receives events from EngineProcess: a readiness flag and each engine output line.
 */
package com.dorvinex.analysis;

public interface AnalysisCallback {

    void onEngineReady(int success);

    void onEngineLine(String line);
}
