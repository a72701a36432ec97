// Stand-in for the host application server: DDBeanRootImpl, with the members this project calls.
package weblogic.deploy.api.model.internal;

import javax.enterprise.deploy.model.DDBeanRoot;
import weblogic.descriptor.DescriptorBean;

public abstract class DDBeanRootImpl implements DDBeanRoot {
  public DescriptorBean getDescriptorBean() {
    throw new UnsupportedOperationException();
  }
}
