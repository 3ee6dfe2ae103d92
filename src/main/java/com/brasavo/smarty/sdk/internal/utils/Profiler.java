/*
 * Times nested named sections when enabled. begin opens a measurement whose parent is the current
 * open one. end closes the current one and returns to its parent. log writes every measurement's
 * duration at trace level. When disabled, every method does nothing and no list is allocated.
 * Calls to begin and end must be paired, innermost first.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.helpers.MessageFormatter;

public class Profiler {
    private static final Logger logger = LoggerFactory.getLogger(Profiler.class);
    /**
     * Multiplying nanoseconds by this gives milliseconds, e.g. 2,500,000 ns becomes 2.5 ms.
     */
    private static final double NSEC_TO_MSEC = 0.000001;

    private class Measurement {
        private long startNs;
        private long durationNs;
        private String name;
        /**
         * This is the index of the enclosing measurement, or -1 for a top-level one; end uses it
         * to step back out.
         */
        private int parentIdx;
    }

    private String name;
    private boolean enabled;
    private List<Measurement> measurements;
    private int idx;

    public Profiler(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
        if (enabled) {
            measurements = new ArrayList<>();
            idx = -1;
        }
    }

    public void begin(String name) {
        if (enabled) {
            Measurement measurement = new Measurement();
            measurement.name = name;
            measurement.startNs = System.nanoTime();
            measurement.parentIdx = idx;
            measurements.add(measurement);
            // The new measurement becomes current. Example: begin("a") then begin("b") gives a at
            // 0 with parent -1 and b at 1 with parent 0. The first end closes b and sets idx to 0;
            // the second closes a and sets idx to -1.
            idx = measurements.size() - 1;
        }
    }

    public void end() {
        if (enabled) {
            long nowNs = System.nanoTime();
            // idx is the index of the latest measurement begun and not yet ended, -1 when none. With
            // no prior begin(), get(-1) throws.
            Measurement measurement = measurements.get(idx);
            // A measurement that is never ended keeps a duration of 0.
            measurement.durationNs = nowNs - measurement.startNs;
            idx = measurement.parentIdx;
        }
    }

    public void log(Logger logger) {
        if (enabled) {
            logger.trace("{}: {}", name, getMeasurementsReport());
        }
    }

    public void log(Logger logger, String format, Object... args) {
        if (enabled) {
            // The caller's format uses SLF4J {} placeholders through MessageFormatter, not
            // String.format specifiers.
            logger.trace("{}: {}, {}", name, MessageFormatter.arrayFormat(format, args).getMessage(), getMeasurementsReport());
        }
    }

    private String getMeasurementsReport() {
        if (enabled) {
            StringBuffer messageBuffer = new StringBuffer();
            for (int i = 0; i < measurements.size(); i++) {
                Measurement measurement = measurements.get(i);
                double durationMs = measurement.durationNs * NSEC_TO_MSEC; //in millisec for more convenient reading
                // Entries are listed flat in begin order, with no sign of nesting; %f prints six
                // decimals, e.g. "load: 2.500000ms".
                messageBuffer.append(String.format(Locale.US, "%s: %fms", measurement.name, durationMs));
                if (i != measurements.size() - 1) {
                    messageBuffer.append(", ");
                }
            }
            return messageBuffer.toString();
        } else {
            return "";
        }
    }
}
