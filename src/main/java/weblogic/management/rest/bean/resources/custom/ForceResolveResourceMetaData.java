/*
 * Action metadata for the change-manager action, published under the path forceResolve.
 */
package weblogic.management.rest.bean.resources.custom;

public class ForceResolveResourceMetaData extends ChangeManagerActionResourceMetaData
{
   @Override
   public String path()
   {
      return "forceResolve";
   }

}
