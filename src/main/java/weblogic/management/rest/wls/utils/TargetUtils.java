/*
 * Lists the domain's targets as JSON objects holding a name and a type of "server" or "cluster".
 * Servers that were created dynamically are skipped. Targets that are neither servers nor clusters
 * are built but never added.
 */
package weblogic.management.rest.wls.utils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;

import weblogic.management.configuration.ClusterMBean;
import weblogic.management.configuration.DomainMBean;
import weblogic.management.configuration.ServerMBean;
import weblogic.management.configuration.TargetMBean;
import weblogic.management.rest.utils.MBeanUtils;

public class TargetUtils {
    public static List<JSONObject> getTargets(HttpServletRequest request) throws Exception {
        List<JSONObject> targets = new ArrayList<>();

        DomainMBean domain = MBeanUtils.getDomain(request);
        for (TargetMBean target : domain.getTargets()) {
            JSONObject item = new JSONObject();

            item.put("name", target.getName());

            if (target instanceof ServerMBean) {
                ServerMBean server = (ServerMBean) target;
                // Only configured servers are listed; dynamically created ones are dropped.
                if (! server.isDynamicallyCreated()) {
                    item.put("type", "server");
                    targets.add(item);
                }
            }
            if (target instanceof ClusterMBean) {
                item.put("type", "cluster");
                targets.add(item);
            }
        }

        return targets;
    }
}
