package com.ellaren.control.callback;

/**
 * The enum Registration step.
 */
public enum RegistrationStep {

    /**
     * Released registration step.
     */
    RELEASED,
    /**
     * Waiting registration step.
     */
    WAITING,
    /**
     * Denied registration step.
     */
    DENIED;


}
