/*
 * Empty subclass that inherits all of EventLogger's behaviour unchanged.
 */
package com.pelmebex.experimentalprediction;

import com.pelmebex.core.base.EventLogger;

public class PredictionBase extends EventLogger {
}
