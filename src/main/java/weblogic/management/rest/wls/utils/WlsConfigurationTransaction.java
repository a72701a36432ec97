/*
 * Runs a configuration transaction for a request through the shared ConfigurationTransaction
 * logic, supplying the request's MBean transaction helper.
 */
package weblogic.management.rest.wls.utils;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.rest.lib.utils.ConfigurationTransaction;
import weblogic.management.rest.utils.MBeanUtils;

public class WlsConfigurationTransaction extends ConfigurationTransaction {
    public static Result doTransaction(
            HttpServletRequest request,
            JSONObject model,
            TransactionContents contents,
            boolean saveChanges) throws Exception {
        // Defaults warnOnPropertyExceptions to false.
        return doTransaction(request, model, contents, saveChanges, false);
    }

    public static Result doTransaction(
            HttpServletRequest request,
            JSONObject model,
            TransactionContents contents,
            boolean saveChanges,
            boolean warnOnPropertyExceptions) throws Exception {
        // The helper comes from MBeanUtils for this request; the model, contents and both flags
        // are passed on unchanged.
        return ConfigurationTransaction.doTransaction(
                MBeanUtils.transactionHelper(request), model, contents, saveChanges, warnOnPropertyExceptions);
    }
}
