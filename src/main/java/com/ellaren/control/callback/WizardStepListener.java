/*
 * Declares a step-by-step flow contract: advance, reset, last-step check and step index.
 */
package com.ellaren.control.callback;

public interface WizardStepListener {

    boolean moveNext(boolean progress);

    void reset();

    boolean isLastStep();

    int stepIndex(boolean max);
}
