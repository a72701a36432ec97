// Stand-in for the host application server: EditAccess, with the members this project calls.
package weblogic.management.provider;

public interface EditAccess {
  String getEditSessionName();

  boolean isMergeNeeded();
}
