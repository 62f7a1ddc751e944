/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.selmetec.analysispro.ui;

public final class AnalysisUiPlaceholder {}
