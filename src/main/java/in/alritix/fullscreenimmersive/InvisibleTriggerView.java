package in.alritix.fullscreenimmersive;

/**
 * Empty class body: no fields, methods or behavior are defined here.
 */
public class InvisibleTriggerView {}
