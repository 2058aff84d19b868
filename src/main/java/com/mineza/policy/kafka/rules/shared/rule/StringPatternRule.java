package com.mineza.policy.kafka.rules.shared.rule;

import com.mineza.policy.kafka.rules.shared.validation.RuleAction;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import lombok.Getter;
import lombok.Setter;

/**
 * Generic rule: a String value is expected to match a regular expression pattern.
 * A null or blank {@code pattern} field means the rule is configured but intentionally ignored.
 */
@Getter
public class StringPatternRule {

    /** Raw regex string as configured. Null or blank = rule is ignored. */
    private String pattern;

    /** Compiled form of {@code pattern}, built once at configuration time. */
    private Pattern compiled;
    /**
     * Only action gets a Lombok setter; pattern uses the explicit setter so compiled always tracks
     * pattern.
     */
    @Setter
    private RuleAction action;

    /**
     * Configures the pattern and pre-compiles the regex.
     *
     * @param pattern a valid regex string
     * @throws IllegalArgumentException if {@code pattern} is not a valid regex
     */
    public void setPattern(String pattern) {
        // Stored before compiling, so an invalid regex leaves pattern updated while compiled keeps
        // its previous value.
        this.pattern = pattern;
        if (pattern == null || pattern.isBlank()) {
            this.compiled = null;
        } else {
            try {
                // Compiled once here so isValid does not recompile per call.
                this.compiled = Pattern.compile(pattern);
            } catch (PatternSyntaxException e) {
                // Rethrown unchecked so callers see a configuration error with the offending text.
                throw new IllegalArgumentException("Invalid regex pattern '" + pattern + "'", e);
            }
        }
    }

    /**
     * Returns {@code true} if the rule is not configured (null or blank pattern),
     * or if {@code value} matches the compiled pattern (full-string match).
     */
    public boolean isValid(String value) {
        // matches() needs the whole string to match, unlike find(); a null value throws when a
        // pattern is set.
        return compiled == null || compiled.matcher(value).matches();
    }
}
