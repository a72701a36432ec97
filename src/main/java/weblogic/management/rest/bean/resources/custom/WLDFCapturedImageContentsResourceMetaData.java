/*
 * Metadata for the binary contents child of a captured image. It gives the path "contents", builds
 * the entity class name from that path, and describes GET as producing an octet stream with a
 * binary response type, to match what WLDFCapturedImageContentsResource sends.
 */
package weblogic.management.rest.bean.resources.custom;

import javax.ws.rs.core.MediaType;

import org.glassfish.admin.rest.model.MethodInfo;
import org.glassfish.admin.rest.model.TypeInfo;

import weblogic.management.rest.lib.bean.resources.CustomSingletonChildResourceMetaData;

public class WLDFCapturedImageContentsResourceMetaData extends CustomSingletonChildResourceMetaData {
  public WLDFCapturedImageContentsResourceMetaData() {
    // Do nothing
  }

  @Override
  public String path() throws Exception {
    return "contents";
  }

  @Override
  public String entityClassName() throws Exception {
    // The result is "weblogic.management.runtime.WLDFCapturedImageMBean.contents", so changing
    // path also changes this name.
    return "weblogic.management.runtime.WLDFCapturedImageMBean." + path();
  }

  @Override
  protected MethodInfo GETMethodInfoLegacy(String methodDesc, TypeInfo responseType, String responseDesc)
      throws Exception {
    MethodInfo m = super.GETMethodInfoLegacy(methodDesc, responseType, responseDesc);
    // It is set after the base class builds the method, so this media type replaces whatever the
    // base class set.
    m.setProduces(MediaType.APPLICATION_OCTET_STREAM);
    return m;
  }

  public TypeInfo GETRespType() throws Exception {
    return binaryType();
  }
}
