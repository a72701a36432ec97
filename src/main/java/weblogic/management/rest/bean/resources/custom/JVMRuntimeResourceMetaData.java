/*
 * Registers a read-only double property named processCpuLoad on the entity whose class name
 * matches this resource's entity class, matching the value JVMRuntimeResource adds at runtime;
 * other entities from the base metadata are unchanged.
 */
package weblogic.management.rest.bean.resources.custom;

import org.glassfish.admin.rest.model.EntityInfo;

import weblogic.management.rest.lib.bean.resources.SingletonChildBeanResourceMetaData;
import weblogic.management.rest.lib.bean.utils.MetaDataUtils;

public class JVMRuntimeResourceMetaData  extends SingletonChildBeanResourceMetaData
{
   @Override
   protected void createEntities() throws Exception
   {
      super.createEntities();
      for (EntityInfo entity : entities())
      {
         if (entity.getClassName().equals(entityClassName()))
         {
            MetaDataUtils.addDoubleProperty(
               request(), entity, "processCpuLoad").addConstraintLegacy("Read Only");

         }
      }
   }
}
