// Stand-in for the host application server: DescriptorBean, with the members this project calls.
package weblogic.descriptor;

/**
 * Declares no members in this stub, unlike the server's DescriptorBean, which declares
 * getDescriptor() and getParentBean() among others.
 */
public interface DescriptorBean {
}
