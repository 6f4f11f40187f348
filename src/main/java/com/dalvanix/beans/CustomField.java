package com.dalvanix.beans;

/**
 * A user-defined field; the names of the selected ones are sent as customFields.
 */
public class CustomField extends ReportFilter {
}
