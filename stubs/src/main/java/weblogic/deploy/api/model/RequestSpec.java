// Stand-in for the host application server: RequestSpec, with the members this project calls.
package weblogic.deploy.api.model;

public class RequestSpec {
}
