/*
 * Produces localized status and error text for server lifecycle actions, application and library
 * deployment, data source operations and configuration edit sessions. Each instance holds one
 * Localizer, looked up once in a constructor for either the default locale or a given one, using
 * the localizer class name written in the constructors and this class's own class loader. Every
 * msg method takes the same path: it picks a fixed catalog key, packs its parameters into an
 * Object array in declaration order, asks the Localizer for that key's pattern and fills the
 * numbered placeholders with MessageFormat. The l10n field is assigned only in the constructors,
 * so after construction one instance can format any number of messages. The static getInstance
 * factories build a fresh instance on each call.
 */
package weblogic.management.rest.wls.utils;

import java.text.MessageFormat;
import java.util.Locale;

import weblogic.i18n.Localizer;
import weblogic.i18n.logging.BaseTextFormatter;
import weblogic.i18ntools.L10nLookup;

/**
 *
 * Text formatter for message catalog "Text":
 *
 *
 */

public class WlsTextTextFormatter extends BaseTextFormatter {

    /** @noinspection ALL*/
    private Localizer l10n;

    /** @noinspection ALL*/
    public WlsTextTextFormatter() {
        // The default locale is read once, here. A later Locale.setDefault changes nothing for an
        // instance that already exists. The localizer class name and this class's loader are
        // handed to the lookup together.
        l10n = L10nLookup.getLocalizer(
                Locale.getDefault(),
                "weblogic.management.rest.wls.utils.WlsTextTextLocalizer",
                WlsTextTextFormatter.class.getClassLoader());
    }

    /** @noinspection ALL*/
    public WlsTextTextFormatter(Locale l) {
        // Same lookup as the no-argument constructor, but l picks the text. Only the pattern text
        // follows l. The static MessageFormat.format used by every msg method formats numbers with
        // the JVM default format locale, so a number argument is rendered by the default, not by
        // l.
        l10n = L10nLookup.getLocalizer(
                l, "weblogic.management.rest.wls.utils.WlsTextTextLocalizer",
                WlsTextTextFormatter.class.getClassLoader());
    }

    /** @noinspection ALL*/
    public static WlsTextTextFormatter getInstance() {
        // Each call runs a new constructor and so a new localizer lookup. A caller that needs many
        // messages can keep the returned instance and reuse it.
        return new WlsTextTextFormatter();
    }

    /** @noinspection ALL*/
    public static WlsTextTextFormatter getInstance(Locale l) {
        // Passes l straight to the Locale constructor. The same cost applies as for getInstance():
        // one lookup per call.
        return new WlsTextTextFormatter(l);
    }

    /**
     * Get the "ServerNotStartable" message.
     *
     * @param serverName Server Name.
     * @param serverState Server State.
     */
    public String msgServerNotStartable(String serverName, String serverState) {
        String subsystem = "management-services-webapp";
        // The key has to match a catalog entry exactly as written. Every other msg method follows
        // this same key, array, format sequence with its own key.
        String id = "SERVER_NOT_STARTABLE";

        // Position in this array is placeholder number: {0} receives serverName and {1} receives
        // serverState. Swapping the two elements would swap them in the output text.
        Object[] args = {
                serverName, serverState
        };

        // The pattern is fetched from l10n on each call; this class keeps no copy. Suppose a
        // pattern reads "Server {0} cannot be started in state {1}". Then ("ms1", "RUNNING") gives
        // "Server ms1 cannot be started in state RUNNING", and ("ms1", null) prints the word null
        // in place of {1}.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartedServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgStartedServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "STARTED_SERVER";

        // The array has one element, so only {0} is filled. If the pattern also held {1},
        // MessageFormat would leave the text "{1}" in the output as it stands.
        Object[] args = {
                serverName
        };

        // MessageFormat treats a single apostrophe in the pattern as the start of quoted text.
        // Catalog text therefore needs a doubled '' to print one apostrophe; otherwise the
        // placeholders after it stay unfilled.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartingServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgStartingServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "STARTING_SERVER";

        // serverName is the only argument and becomes {0}.
        Object[] args = {
                serverName
        };

        // The pattern comes from the instance's Localizer, so the locale chosen at construction
        // decides the language.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartServerFailed" message.
     *
     * @param serverName Server Name.
     */
    public String msgStartServerFailed(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "START_SERVER_FAILED";

        // Only the server name goes in. Nothing about the failure cause is passed, so any detail a
        // caller wants shown has to be added outside this string.
        Object[] args = {
                serverName
        };

        // A malformed pattern, such as an unclosed brace, makes MessageFormat.format throw
        // IllegalArgumentException. That exception propagates to the caller.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerNotShutdownable" message.
     *
     * @param serverName Server Name.
     * @param serverState Server State.
     */
    public String msgServerNotShutdownable(String serverName, String serverState) {
        String subsystem = "management-services-webapp";
        String id = "SERVER_NOT_SHUTDOWNABLE";

        // serverName fills {0} and serverState fills {1}, the same order as the other "not
        // ...able" server messages. Callers pass the state as ready text, for example from one of
        // the msgServerState methods.
        Object[] args = {
                serverName, serverState
        };

        // With ("ms2", "ADMIN") and a pattern of the form "{0} cannot be shut down while {1}", the
        // result is "ms2 cannot be shut down while ADMIN".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ShutdownServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgShutdownServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "SHUTDOWN_SERVER";

        // The single element supplies {0}.
        Object[] args = {
                serverName
        };

        // The array is passed as MessageFormat's varargs parameter, so each element lines up with
        // one placeholder index.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ShuttingDownServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgShuttingDownServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "SHUTTING_DOWN_SERVER";

        // serverName is {0}.
        Object[] args = {
                serverName
        };

        // Fetching and formatting happen together on each call, so the result reflects this
        // instance's Localizer at that moment.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ShutdownServerFailed" message.
     *
     * @param serverName Server Name.
     */
    public String msgShutdownServerFailed(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "SHUTDOWN_SERVER_FAILED";

        // {0} is the server name and no failure reason is included.
        Object[] args = {
                serverName
        };

        // A null serverName shows up as null in the text rather than throwing.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RestartedServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgRestartedServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "RESTARTED_SERVER";

        // One argument, {0} = serverName.
        Object[] args = {
                serverName
        };

        // Text is formatted with the static MessageFormat.format, which builds a new MessageFormat
        // for each call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerNotRestartable" message.
     *
     * @param serverName Server Name.
     * @param serverState Server State.
     */
    public String msgServerNotRestartable(String serverName, String serverState) {
        String subsystem = "management-services-webapp";
        String id = "SERVER_NOT_RESTARTABLE";

        // {0} = serverName, {1} = serverState, in the method's parameter order.
        Object[] args = {
                serverName, serverState
        };

        // For ("ms3", "SHUTDOWN") a pattern such as "{0} is {1} and cannot be restarted" yields
        // "ms3 is SHUTDOWN and cannot be restarted".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RestartingServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgRestartingServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "RESTARTING_SERVER";

        // serverName becomes {0}.
        Object[] args = {
                serverName
        };

        // If the pattern contains no placeholder, the argument is simply not used and the pattern
        // text comes back with only quote handling applied.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RestartServerFailed" message.
     *
     * @param serverName Server Name.
     */
    public String msgRestartServerFailed(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "RESTART_SERVER_FAILED";

        // Only the server name is passed, as {0}.
        Object[] args = {
                serverName
        };

        // Each call produces a new String; callers may cache it per locale if they need it
        // repeatedly.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerNotSuspendable" message.
     *
     * @param serverName Server Name.
     * @param serverState Server State.
     */
    public String msgServerNotSuspendable(String serverName, String serverState) {
        String subsystem = "management-services-webapp";
        String id = "SERVER_NOT_SUSPENDABLE";

        // serverName fills {0} and serverState fills {1}.
        Object[] args = {
                serverName, serverState
        };

        // For ("ms4", "STARTING") with a pattern like "{0} in state {1} cannot be suspended", the
        // output is "ms4 in state STARTING cannot be suspended".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "SuspendedServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgSuspendedServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "SUSPENDED_SERVER";

        // {0} = serverName.
        Object[] args = {
                serverName
        };

        // The same key, array, format path as the other server messages, with its own key.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "SuspendingServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgSuspendingServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "SUSPENDING_SERVER";

        // The single argument is {0}.
        Object[] args = {
                serverName
        };

        // A lone apostrophe in this catalog entry would hide the placeholders that follow it.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "SuspendServerFailed" message.
     *
     * @param serverName Server Name.
     */
    public String msgSuspendServerFailed(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "SUSPEND_SERVER_FAILED";

        // serverName fills {0}; no error detail is passed.
        Object[] args = {
                serverName
        };

        // MessageFormat turns a null argument into the text null.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerNotResumable" message.
     *
     * @param serverName Server Name.
     * @param serverState Server State.
     */
    public String msgServerNotResumable(String serverName, String serverState) {
        String subsystem = "management-services-webapp";
        String id = "SERVER_NOT_RESUMABLE";

        // {0} = serverName, {1} = serverState, the same layout as the other "not ...able" server
        // messages.
        Object[] args = {
                serverName, serverState
        };

        // For ("ms5", "RUNNING") a pattern "{0} in state {1} cannot be resumed" gives "ms5 in
        // state RUNNING cannot be resumed".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ResumedServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgResumedServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "RESUMED_SERVER";

        // serverName is {0}.
        Object[] args = {
                serverName
        };

        // The text language comes from the locale fixed when the instance was built.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ResumingServer" message.
     *
     * @param serverName Server Name.
     */
    public String msgResumingServer(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "RESUMING_SERVER";

        // One element, filling {0}.
        Object[] args = {
                serverName
        };

        // Any {1} or higher placeholder would be printed literally because the array stops at
        // index 0.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ResumeServerFailed" message.
     *
     * @param serverName Server Name.
     */
    public String msgResumeServerFailed(String serverName) {
        String subsystem = "management-services-webapp";
        String id = "RESUME_SERVER_FAILED";

        // Only the server name is supplied.
        Object[] args = {
                serverName
        };

        // An invalid pattern surfaces here as IllegalArgumentException.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }


    /**
     * Get the "ServerStateShutdown" message.
     */
    public String msgServerStateShutdown() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_SHUTDOWN";

        // The server state messages take no arguments. Any {n} in these patterns is left as
        // literal text, while quoting is still applied.
        Object[] args = {
        };

        // The text is looked up for the key and passed through MessageFormat. A doubled '' in the
        // entry therefore prints as one apostrophe.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateStarting" message.
     */
    public String msgServerStateStarting() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_STARTING";

        // An empty argument array; the result is the localized pattern after quote processing.
        Object[] args = {
        };

        // The returned label suits being passed as the serverState argument of the "not ...able"
        // server messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateRunning" message.
     */
    public String msgServerStateRunning() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_RUNNING";

        // No arguments are needed for a fixed state label.
        Object[] args = {
        };

        // Formatted even without arguments, so apostrophe rules still apply to the catalog text.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateStandby" message.
     */
    public String msgServerStateStandby() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_STANDBY";

        // The empty array leaves any placeholder unfilled.
        Object[] args = {
        };

        // The text is looked up anew on every call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateAdmin" message.
     */
    public String msgServerStateAdmin() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_ADMIN";

        // A fixed label with no parameters.
        Object[] args = {
        };

        // The output is the catalog text for the key after MessageFormat quote handling.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateSuspending" message.
     */
    public String msgServerStateSuspending() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_SUSPENDING";

        // No placeholders are filled for this label.
        Object[] args = {
        };

        // The label language follows the instance's locale.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateForceSuspending" message.
     */
    public String msgServerStateForceSuspending() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_FORCE_SUSPENDING";

        // Parameterless, like the other state labels.
        Object[] args = {
        };

        // The catalog entry is passed through MessageFormat, so apostrophes there follow its
        // quoting rules.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateResuming" message.
     */
    public String msgServerStateResuming() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_RESUMING";

        // Empty arguments; any {0} would stay as literal text.
        Object[] args = {
        };

        // The text is resolved through l10n for this key on each call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateShuttingDown" message.
     */
    public String msgServerStateShuttingDown() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_SHUTTING_DOWN";

        // No runtime values are inserted into this label.
        Object[] args = {
        };

        // The same lookup and format path as every other state label.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateForceShuttingDown" message.
     */
    public String msgServerStateForceShuttingDown() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_FORCE_SHUTTING_DOWN";

        // Fixed text; the array has no elements.
        Object[] args = {
        };

        // MessageFormat still runs, so '' in the entry becomes a single apostrophe.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateFailed" message.
     */
    public String msgServerStateFailed() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_FAILED";

        // No arguments for the failed state label.
        Object[] args = {
        };

        // The result is independent of any input; only the locale chosen at construction affects
        // it.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateUnknown" message.
     */
    public String msgServerStateUnknown() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_UNKNOWN";

        // The empty array means nothing is substituted.
        Object[] args = {
        };

        // The catalog text for the key, after quote handling.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateDiscovered" message.
     */
    public String msgServerStateDiscovered() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_DISCOVERED";

        // Parameterless label.
        Object[] args = {
        };

        // The text is fetched through the instance's Localizer.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateFailedRestarting" message.
     */
    public String msgServerStateFailedRestarting() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_FAILED_RESTARTING";

        // No values to insert.
        Object[] args = {
        };

        // Formatted with the static MessageFormat.format and the default locale.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateActivateLater" message.
     */
    public String msgServerStateActivateLater() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_ACTIVATE_LATER";

        // An empty argument list for this state label.
        Object[] args = {
        };

        // Placeholders, if any, are printed as written.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateFailedNotRestartable" message.
     */
    public String msgServerStateFailedNotRestartable() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_FAILED_NOT_RESTARTABLE";

        // No arguments.
        Object[] args = {
        };

        // Returns the localized label for this key.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ServerStateFailedMigratable" message.
     */
    public String msgServerStateFailedMigratable() {
        String subsystem = "management-services-webapp";
        String id = "SERVER_STATE_FAILED_MIGRATABLE";

        // The last server state label, also without arguments.
        Object[] args = {
        };

        // The same fetch and format path as the other state labels.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RedeployedApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgRedeployedApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "REDEPLOYED_APPLICATION";

        // For application messages {0} is the application name.
        Object[] args = {
                applicationName
        };

        // For "app1" and a pattern like "Redeployed {0}", the result is "Redeployed app1".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RedeployingApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgRedeployingApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "REDEPLOYING_APPLICATION";

        // applicationName fills {0}.
        Object[] args = {
                applicationName
        };

        // Text comes from the instance's Localizer for the key above.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RedeployApplicationFailed" message.
     *
     * @param applicationName Application Name.
     */
    public String msgRedeployApplicationFailed(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "REDEPLOY_APPLICATION_FAILED";

        // Only the name is passed; failure detail is not part of this message.
        Object[] args = {
                applicationName
        };

        // A null name prints as null.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UpdatedApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgUpdatedApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "UPDATED_APPLICATION";

        // {0} = applicationName.
        Object[] args = {
                applicationName
        };

        // Any unused placeholder index beyond 0 stays literal.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UpdatingApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgUpdatingApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "UPDATING_APPLICATION";

        // The single element is {0}.
        Object[] args = {
                applicationName
        };

        // The same path as the other application messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UpdateApplicationFailed" message.
     *
     * @param applicationName Application Name.
     */
    public String msgUpdateApplicationFailed(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "UPDATE_APPLICATION_FAILED";

        // applicationName only.
        Object[] args = {
                applicationName
        };

        // An invalid pattern throws IllegalArgumentException here.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartedApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgStartedApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "STARTED_APPLICATION";

        // {0} receives the application name.
        Object[] args = {
                applicationName
        };

        // The language follows the construction locale.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartingApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgStartingApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "STARTING_APPLICATION";

        // One argument, {0}.
        Object[] args = {
                applicationName
        };

        // The pattern is fetched on each call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartApplicationFailed" message.
     *
     * @param applicationName Application Name.
     */
    public String msgStartApplicationFailed(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "START_APPLICATION_FAILED";

        // Only the application name is supplied.
        Object[] args = {
                applicationName
        };

        // Apostrophes in the entry follow MessageFormat quoting.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ApplicationNotStartable" message.
     *
     * @param applicationName Application Name.
     * @param applicationDeploymentState Application Deployment State.
     */
    public String msgApplicationNotStartable(String applicationName, String applicationDeploymentState) {
        String subsystem = "management-services-webapp";
        String id = "APPLICATION_NOT_STARTABLE";

        // {0} = applicationName, {1} = applicationDeploymentState, which can come from one of the
        // msgDeploymentState labels.
        Object[] args = {
                applicationName, applicationDeploymentState
        };

        // For ("app2", "PREPARED") a pattern "{0} in state {1} cannot be started" gives "app2 in
        // state PREPARED cannot be started".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StoppedApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgStoppedApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "STOPPED_APPLICATION";

        // applicationName is {0}.
        Object[] args = {
                applicationName
        };

        // The text is resolved through l10n.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StoppingApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgStoppingApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "STOPPING_APPLICATION";

        // The single argument fills {0}.
        Object[] args = {
                applicationName
        };

        // The same key, array, format path as the other application messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StopApplicationFailed" message.
     *
     * @param applicationName Application Name.
     */
    public String msgStopApplicationFailed(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "STOP_APPLICATION_FAILED";

        // Only the name; no failure reason.
        Object[] args = {
                applicationName
        };

        // A null name is rendered as null.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ApplicationNotStoppable" message.
     *
     * @param applicationName Application Name.
     * @param applicationDeploymentState Application Deployment State.
     */
    public String msgApplicationNotStoppable(String applicationName, String applicationDeploymentState) {
        String subsystem = "management-services-webapp";
        String id = "APPLICATION_NOT_STOPPABLE";

        // {0} = applicationName and {1} = applicationDeploymentState, the same order as the "not
        // startable" message.
        Object[] args = {
                applicationName, applicationDeploymentState
        };

        // For ("app3", "NEW") with "{0} in state {1} cannot be stopped" the output is "app3 in
        // state NEW cannot be stopped".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "CandidateApplicationName" message.
     *
     * @param index Index.
     */
    public String msgCandidateApplicationName(int index) {
        String subsystem = "management-services-webapp";
        String id = "CANDIDATE_APPLICATION_NAME";

        // The int is autoboxed to an Integer. MessageFormat then formats it with a NumberFormat
        // for the JVM default locale, not the instance's locale.
        Object[] args = {
                index
        };

        // With an English default locale and a plain {0} placeholder, an index of 1234 appears as
        // "1,234" and -1 as "-1". A pattern using {0,number,#} would avoid the grouping separator.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeployedApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgDeployedApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYED_APPLICATION";

        // {0} = applicationName.
        Object[] args = {
                applicationName
        };

        // Formatted from this instance's Localizer text for the key.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeployingApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgDeployingApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYING_APPLICATION";

        // One element, filling {0}.
        Object[] args = {
                applicationName
        };

        // Placeholders above {0} would stay literal.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeployApplicationFailed" message.
     *
     * @param applicationName Application Name.
     */
    public String msgDeployApplicationFailed(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "DEPLOY_APPLICATION_FAILED";

        // Only the application name is included.
        Object[] args = {
                applicationName
        };

        // IllegalArgumentException propagates if the pattern is malformed.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UndeployedApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgUndeployedApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "UNDEPLOYED_APPLICATION";

        // applicationName becomes {0}.
        Object[] args = {
                applicationName
        };

        // The language is fixed by the construction locale.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UndeployingApplication" message.
     *
     * @param applicationName Application Name.
     */
    public String msgUndeployingApplication(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "UNDEPLOYING_APPLICATION";

        // The single argument is {0}.
        Object[] args = {
                applicationName
        };

        // The same lookup and format sequence as the deploy messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UndeployApplicationFailed" message.
     *
     * @param applicationName Application Name.
     */
    public String msgUndeployApplicationFailed(String applicationName) {
        String subsystem = "management-services-webapp";
        String id = "UNDEPLOY_APPLICATION_FAILED";

        // The name only, as {0}.
        Object[] args = {
                applicationName
        };

        // null prints as the word null.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeployedLibrary" message.
     *
     * @param libraryName Library Name.
     */
    public String msgDeployedLibrary(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYED_LIBRARY";

        // For library messages {0} is the library name.
        Object[] args = {
                libraryName
        };

        // For "lib1" and "Deployed library {0}", the result is "Deployed library lib1".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeployingLibrary" message.
     *
     * @param libraryName Library Name.
     */
    public String msgDeployingLibrary(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYING_LIBRARY";

        // libraryName fills {0}.
        Object[] args = {
                libraryName
        };

        // The pattern is resolved through l10n on every call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeployLibraryFailed" message.
     *
     * @param libraryName Library Name.
     */
    public String msgDeployLibraryFailed(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "DEPLOY_LIBRARY_FAILED";

        // Only the library name is passed.
        Object[] args = {
                libraryName
        };

        // A malformed pattern throws IllegalArgumentException.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RedeployedLibrary" message.
     *
     * @param libraryName Library Name.
     */
    public String msgRedeployedLibrary(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "REDEPLOYED_LIBRARY";

        // {0} = libraryName.
        Object[] args = {
                libraryName
        };

        // Apostrophes in the entry follow MessageFormat quoting.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RedeployingLibrary" message.
     *
     * @param libraryName Library Name.
     */
    public String msgRedeployingLibrary(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "REDEPLOYING_LIBRARY";

        // The single argument is {0}.
        Object[] args = {
                libraryName
        };

        // The same path as the other library messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "RedeployLibraryFailed" message.
     *
     * @param libraryName Library Name.
     */
    public String msgRedeployLibraryFailed(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "REDEPLOY_LIBRARY_FAILED";

        // libraryName only; no failure cause.
        Object[] args = {
                libraryName
        };

        // A null name becomes the text null.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UndeployedLibrary" message.
     *
     * @param libraryName Library Name.
     */
    public String msgUndeployedLibrary(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "UNDEPLOYED_LIBRARY";

        // {0} receives the library name.
        Object[] args = {
                libraryName
        };

        // Formatted with the static MessageFormat.format.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UndeployingLibrary" message.
     *
     * @param libraryName Library Name.
     */
    public String msgUndeployingLibrary(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "UNDEPLOYING_LIBRARY";

        // One element, {0}.
        Object[] args = {
                libraryName
        };

        // Unused higher placeholders stay literal.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "UndeployLibraryFailed" message.
     *
     * @param libraryName Library Name.
     */
    public String msgUndeployLibraryFailed(String libraryName) {
        String subsystem = "management-services-webapp";
        String id = "UNDEPLOY_LIBRARY_FAILED";

        // The library name is the only value.
        Object[] args = {
                libraryName
        };

        // The text follows the locale fixed at construction.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStateNew" message.
     */
    public String msgDeploymentStateNew() {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYMENT_STATE_NEW";

        // Deployment state labels take no arguments.
        Object[] args = {
        };

        // The result is the catalog text for the key after quote processing.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStateFailed" message.
     */
    public String msgDeploymentStateFailed() {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYMENT_STATE_FAILED";

        // An empty array; nothing is substituted.
        Object[] args = {
        };

        // Suitable as the applicationDeploymentState argument of the "not startable" and "not
        // stoppable" messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStatePrepared" message.
     */
    public String msgDeploymentStatePrepared() {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYMENT_STATE_PREPARED";

        // No arguments for this label.
        Object[] args = {
        };

        // Fetched and formatted on each call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStateRetired" message.
     */
    public String msgDeploymentStateRetired() {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYMENT_STATE_RETIRED";

        // Parameterless.
        Object[] args = {
        };

        // The same fetch and format path as the other deployment state labels.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStateAdmin" message.
     */
    public String msgDeploymentStateAdmin() {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYMENT_STATE_ADMIN";

        // Fixed text with no values.
        Object[] args = {
        };

        // Any {n} in the entry prints literally.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStateActive" message.
     */
    public String msgDeploymentStateActive() {
        String subsystem = "management-services-webapp";
        String id = "DEPLOYMENT_STATE_ACTIVE";

        // Empty arguments.
        Object[] args = {
        };

        // The localized label for this key.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DeploymentStateUpdatePending" message.
     */
    public String msgDeploymentStateUpdatePending() {
        String subsystem = "management-services-webapp";
        // The key is used exactly as written, with no underscore between UPDATE and PENDING, and
        // has to match the catalog entry in that form.
        String id = "DEPLOYMENT_STATE_UPDATEPENDING";

        Object[] args = {
        };

        // The same label path as the other deployment states.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceRuntimeInstancesNotFound" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceRuntimeInstancesNotFound(String dataSourceName) {
        String subsystem = "management-services-webapp";
        // This key mixes upper and lower case and is passed exactly as written.
        String id = "DATASOURCE_RuntimeInstancesNotFound";

        // {0} = dataSourceName.
        Object[] args = {
                dataSourceName
        };

        // For "ds1" and "No runtime instances for {0}", the result is "No runtime instances for
        // ds1".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceIncompatibleState" message.
     *
     * @param dataSourceName Datasource Name.
     * @param dataSourceRuntimeState  Datasource Runtime State.
     */
    public String msgDataSourceIncompatibleState(String dataSourceName, String dataSourceRuntimeState) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_INCOMPATIBLESTATE";

        // {0} = dataSourceName and {1} = dataSourceRuntimeState.
        Object[] args = {
                dataSourceName, dataSourceRuntimeState
        };

        // For ("ds1", "Suspended") with "{0} is {1}" the output is "ds1 is Suspended".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceOperationSuccess" message.
     *
     * @param dataSourceOperation Datasource Operation.
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceOperationSuccess(String dataSourceOperation, String dataSourceName) {
        String subsystem = "management-services-webapp";
        // The caller (DataSourceOperationResource) passes the data source name and the server, in
        // the name-first order of the other data source messages, and the catalog pattern follows it.
        String id = "DATASOURCE_OPERATIONSUCCESS";

        // Array order decides the mapping: {0} receives dataSourceOperation and {1} receives
        // dataSourceName, matching this method's parameter order.
        Object[] args = {
                dataSourceOperation, dataSourceName
        };

        // For ("shrink", "ds2") and a pattern "{0} succeeded on {1}", the result is "shrink
        // succeeded on ds2".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceShrinkSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceShrinkSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_SHRINKSUCCESS";

        // dataSourceName fills {0}.
        Object[] args = {
                dataSourceName
        };

        // Fetched through l10n with the same path as the other data source messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceTestSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceTestSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_TESTSUCCESS";

        // The single argument is {0}.
        Object[] args = {
                dataSourceName
        };

        // A null name prints as null.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceTestFailed" message.
     *
     * @param dataSourceName Datasource Name.
     * @param serverName  Server Name.
     * @param dataSourceTestState Datasource Test State.
     */
    public String msgDataSourceTestFailed(String dataSourceName, String serverName, String dataSourceTestState) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_TESTFAILED";

        // Three arguments: {0} = dataSourceName, {1} = serverName, {2} = dataSourceTestState. The
        // pattern uses these indices, so the order here matters.
        Object[] args = {
                dataSourceName, serverName, dataSourceTestState
        };

        // For ("ds3", "ms1", "Failed") with "{0} on {1}: {2}", the result is "ds3 on ms1: Failed".
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceResetSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceResetSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_RESETSUCCESS";

        // {0} = dataSourceName.
        Object[] args = {
                dataSourceName
        };

        // A malformed pattern throws IllegalArgumentException.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceClearSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceClearSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_CLEARSUCCESS";

        // The single element fills {0}.
        Object[] args = {
                dataSourceName
        };

        // The language comes from the construction locale.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceStartSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceStartSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_STARTSUCCESS";

        // dataSourceName is {0}.
        Object[] args = {
                dataSourceName
        };

        // Unused placeholders above {0} stay literal.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceShutdownSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceShutdownSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_SHUTDOWNSUCCESS";

        // Only the data source name.
        Object[] args = {
                dataSourceName
        };

        // The same key, array, format path.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceSuspendSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceSuspendSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_SUSPENDSUCCESS";

        // {0} = dataSourceName.
        Object[] args = {
                dataSourceName
        };

        // Apostrophes follow MessageFormat quoting.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "DataSourceResumeSuccess" message.
     *
     * @param dataSourceName Datasource Name.
     */
    public String msgDataSourceResumeSuccess(String dataSourceName) {
        String subsystem = "management-services-webapp";
        String id = "DATASOURCE_RESUMESUCCESS";

        // The single argument fills {0}.
        Object[] args = {
                dataSourceName
        };

        // Resolved through l10n on each call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartEditFailed" message.
     */
    public String msgStartEditFailed() {
        String subsystem = "management-services-webapp";
        String id = "STARTEDITFAILED";

        // The edit session messages take no arguments.
        Object[] args = {
        };

        // The result is the catalog text after quote handling; any {n} stays literal.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "StartEditSuccess" message.
     */
    public String msgStartEditSuccess() {
        String subsystem = "management-services-webapp";
        String id = "STARTEDITSUCCESS";

        // No values are inserted.
        Object[] args = {
        };

        // The same fetch and format path as the other edit session messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "CancelEditFailed" message.
     */
    public String msgCancelEditFailed() {
        String subsystem = "management-services-webapp";
        String id = "CANCELEDITFAILED";

        // An empty argument array.
        Object[] args = {
        };

        // The text follows the construction locale.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "CancelEditSuccess" message.
     */
    public String msgCancelEditSuccess() {
        String subsystem = "management-services-webapp";
        String id = "CANCELEDITSUCCESS";

        // Parameterless.
        Object[] args = {
        };

        // The localized text for this key.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ActivateFailed" message.
     */
    public String msgActivateFailed() {
        String subsystem = "management-services-webapp";
        String id = "ACTIVATEFAILED";

        // No arguments; no failure detail is included.
        Object[] args = {
        };

        // Formatted with the static MessageFormat.format.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ActivateSuccess" message.
     */
    public String msgActivateSuccess() {
        String subsystem = "management-services-webapp";
        String id = "ACTIVATESUCCESS";

        // An empty array.
        Object[] args = {
        };

        // '' in the entry prints as one apostrophe.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ResolveFailed" message.
     */
    public String msgResolveFailed() {
        String subsystem = "management-services-webapp";
        String id = "RESOLVEFAILED";

        // No values.
        Object[] args = {
        };

        // The same path as the other edit session messages.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "ResolveSuccess" message.
     */
    public String msgResolveSuccess() {
        String subsystem = "management-services-webapp";
        String id = "RESOLVESUCCESS";

        // No arguments.
        Object[] args = {
        };

        // Fetched anew on each call.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

    /**
     * Get the "uploadPathForDeploymentRequired" message.
     */
    public String msgUploadPathForDeploymentRequired() {
        String subsystem = "management-services-webapp";
        String id = "UPLOADPATH_FOR_DEPLOYMENT_REQUIRED";

        // No arguments; the message carries no path value.
        Object[] args = {
        };

        // Returns the localized text for the key after MessageFormat quote handling.
        String output = MessageFormat.format(l10n.get(id), args);
        return output;
    }

}
