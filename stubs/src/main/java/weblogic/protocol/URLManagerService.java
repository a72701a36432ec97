// Stand-in for the host application server: URLManagerService, with the members this project calls.
package weblogic.protocol;

public interface URLManagerService {
}
