package com.dalvanix.beans;

/**
 * A table column of a report; the selected ones are sent whole as tableFields.
 */
public class ReportField extends ReportFilter {
}
