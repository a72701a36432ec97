// Stand-in for the host application server: ComponentInvocationContext, with the members this project calls.
package weblogic.invocation;

public interface ComponentInvocationContext {
  String getPartitionId();

  String getPartitionName();
}
