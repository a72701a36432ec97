/*
 * Turns fixed message keys into localized text for the REST bean utilities. Each constructor
 * resolves a Localizer for one locale from the named localizer resource through this class's
 * loader. Every msg method then looks up its own key in that localizer and runs the pattern
 * through MessageFormat, with the method's string arguments as positional parameters. An instance
 * holds no state besides the localizer, so one formatter serves exactly one locale.
 */
package weblogic.management.rest.bean.utils.custom;

import java.text.MessageFormat;
import java.util.Locale;

import weblogic.i18n.Localizer;
import weblogic.i18n.logging.BaseTextFormatter;
import weblogic.i18ntools.L10nLookup;

public class CustomBeanTextTextFormatter extends BaseTextFormatter {

    /**
     * Set once in a constructor and read by every msg method, so the locale of an instance cannot
     * change after construction.
     */
    private Localizer l10n;

    /**
     * Reads the JVM default locale at construction time, so a later change of the default does not
     * affect this instance.
     */
    public CustomBeanTextTextFormatter() {
        this.l10n = L10nLookup.getLocalizer(Locale.getDefault(),
                "weblogic.management.rest.bean.utils.custom.CustomBeanTextTextLocalizer",
                CustomBeanTextTextFormatter.class.getClassLoader());
    }

    /**
     * Same lookup as the no-argument constructor, but lets callers format messages in a locale
     * other than the JVM default.
     */
    public CustomBeanTextTextFormatter(Locale l) {
        this.l10n = L10nLookup.getLocalizer(l,
                "weblogic.management.rest.bean.utils.custom.CustomBeanTextTextLocalizer",
                CustomBeanTextTextFormatter.class.getClassLoader());
    }

    /**
     * Returns a new formatter on every call rather than a shared one, so each call repeats the
     * localizer lookup.
     */
    public static CustomBeanTextTextFormatter getInstance() {
        return new CustomBeanTextTextFormatter();
    }

    /**
     * Locale-specific counterpart of getInstance(); it also creates a fresh instance each time.
     */
    public static CustomBeanTextTextFormatter getInstance(Locale l) {
        return new CustomBeanTextTextFormatter(l);
    }

    /**
     * Even with an empty argument array the pattern still passes through MessageFormat, so single
     * quotes and quoted braces in the stored text are processed before it is returned.
     */
    public String msgDeploymentMissingName()  {
        String id      = "DEPLOYMENT_MISSING_NAME" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgDeploymentMissingSourcePath()  {
        String id      = "DEPLOYMENT_MISSING_SOURCE_PATH" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * arg0 replaces {0} and arg1 replaces {1} in the localized pattern; if the pattern lacks one
     * of these placeholders, that argument is simply not shown.
     */
    public String msgDeploymentApplicationNotFound(String arg0, String arg1)  {
        String id      = "DEPLOYMENT_APPLICATION_NOT_FOUND" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgDeploymentLibraryNotFound(String arg0, String arg1)  {
        String id      = "DEPLOYMENT_LIBRARY_NOT_FOUND" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgDeploymentApplicationAlreadyExists(String arg0, String arg1)  {
        String id      = "DEPLOYMENT_APPLICATION_ALREADY_EXISTS" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgDeploymentLibraryAlreadyExists(String arg0, String arg1)  {
        String id      = "DEPLOYMENT_LIBRARY_ALREADY_EXISTS" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * Only {0} is filled here; a higher placeholder such as {1} in the pattern would be left in
     * the output as literal text.
     */
    public String msgDeploymentTargetNotFound(String arg0)  {
        String id      = "DEPLOYMENT_TARGET_NOT_FOUND" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * The merge methods from here through msgNonComparableMergeOn differ only in key and number of
     * arguments, and none checks its input: a null argument is rendered by MessageFormat as the
     * text null.
     */
    public String msgMergeCollectionNotSupported(String arg0)  {
        String id      = "MERGE_COLLECTION_NOT_SUPPORTED" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeOnNotSupported(String arg0)  {
        String id      = "MERGE_ON_NOT_SUPPORTED" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeMissingCollectionMergeRule(String arg0)  {
        String id      = "MERGE_MISSING_COLLECTION_MERGE_RULE" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgIncompatibleMergeCollectionRules(String arg0)  {
        String id      = "INCOMPATIBLE_MERGE_COLLECTION_RULES" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * A String argument is inserted as it stands, without the number or date formatting that
     * MessageFormat applies to other argument types.
     */
    public String msgNonBooleanValue(String arg0)  {
        String id      = "NON_BOOLEAN_VALUE" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgNonStringValue(String arg0)  {
        String id      = "NON_STRING_VALUE" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * Argument order matters because the pattern refers to them by index, so swapping arg0 and
     * arg1 at a call site swaps them in the resulting text.
     */
    public String msgIncompatibleMergeFieldRules(String arg0, String arg1)  {
        String id      = "INCOMPATIBLE_MERGE_FIELD_RULES" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeMissingFieldName(String arg0, String arg1)  {
        String id      = "MERGE_MISSING_FIELD_NAME" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMissingFieldMergeRule(String arg0, String arg1)  {
        String id      = "MISSING_FIELD_MERGE_RULE" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeLinksNotSupported(String arg0)  {
        String id      = "MERGE_LINKS_NOT_SUPPORTED" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeExcludeLinksNotSupported(String arg0)  {
        String id      = "MERGE_EXCLUDE_LINKS_NOT_SUPPORTED" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeExcludeFieldsNotSupported(String arg0)  {
        String id      = "MERGE_EXCLUDE_FIELDS_NOT_SUPPORTED" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeIdentityNotSupported(String arg0)  {
        String id      = "MERGE_IDENTITY_NOT_SUPPORTED" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeNonNumberProperty(String arg0)  {
        String id      = "MERGE_NON_NUMBER_PROPERTY" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeNonConstantSameValueProperty(String arg0)  {
        String id      = "MERGE_NON_CONSTANT_SAME_VALUE_PROPERTY" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgMergeOnFieldNotFound(String arg0)  {
        String id      = "MERGE_ON_FIELD_NOT_FOUND" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgNonComparableMergeOn(String arg0)  {
        String id      = "NON_COMPARABLE_MERGE_ON" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * Both values arrive as Strings, so no date formatting happens here; they appear in the
     * message exactly as passed.
     */
    public String msgIncorrectlyFormattedDateTime(String arg0, String arg1)  {
        String id      = "INCORRECTLY_FORMATTED_DATE_TIME" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * Like msgDeploymentMissingName, the search-log messages without arguments format their
     * pattern with an empty array.
     */
    public String msgSearchLogIncompatibleWithLastMinutes()  {
        String id      = "SEARCH_LOG_INCOMPATIBLE_WITH_LAST_MINUTES" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    public String msgSearchLogIncompatibleWithSince()  {
        String id      = "SEARCH_LOG_INCOMPATIBLE_WITH_SINCE" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

    /**
     * Like every other msg method, this builds a new formatted string per call and caches nothing.
     */
    public String msgSearchLogInvalidQuery(String arg0, String arg1)  {
        String id      = "SEARCH_LOG_INVALID_QUERY" ;
        String subsystem = "management-services-webapp" ;
        Object[] args = { arg0,arg1 } ;

        String output = MessageFormat.format(l10n.get( id ), args);

        return output;
    }

}
