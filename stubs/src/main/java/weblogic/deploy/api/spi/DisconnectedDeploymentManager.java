// Stand-in for the host application server: the disconnected JSR-88 deployment manager. It has no
// targets and runs no deployment operations (those throw IllegalStateException, as JSR-88 asks of
// a disconnected manager); it answers locale and DConfigBean-version questions.
package weblogic.deploy.api.spi;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import javax.enterprise.deploy.model.DeployableObject;
import javax.enterprise.deploy.shared.DConfigBeanVersionType;
import javax.enterprise.deploy.shared.ModuleType;
import javax.enterprise.deploy.spi.DeploymentConfiguration;
import javax.enterprise.deploy.spi.Target;
import javax.enterprise.deploy.spi.TargetModuleID;
import javax.enterprise.deploy.spi.exceptions.DConfigBeanVersionUnsupportedException;
import javax.enterprise.deploy.spi.exceptions.InvalidModuleException;
import javax.enterprise.deploy.spi.status.ProgressObject;

@SuppressWarnings("deprecation")
public final class DisconnectedDeploymentManager implements WebLogicDeploymentManager {
  private Locale locale = Locale.getDefault();
  private DConfigBeanVersionType version = DConfigBeanVersionType.V5;
  private volatile boolean released;

  private IllegalStateException disconnected() {
    return new IllegalStateException("The deployment manager is disconnected"
        + (released ? " and released" : "") + ": no domain operations are available");
  }

  @Override
  public boolean isConnected() {
    return false;
  }

  @Override
  public Target[] getTargets() {
    throw disconnected();
  }

  @Override
  public TargetModuleID[] getRunningModules(ModuleType type, Target[] targets) {
    throw disconnected();
  }

  @Override
  public TargetModuleID[] getNonRunningModules(ModuleType type, Target[] targets) {
    throw disconnected();
  }

  @Override
  public TargetModuleID[] getAvailableModules(ModuleType type, Target[] targets) {
    throw disconnected();
  }

  @Override
  public DeploymentConfiguration createConfiguration(DeployableObject deployableObject)
      throws InvalidModuleException {
    // JSR-88 has a disconnected manager create deployment configurations; this stub always refuses
    // with InvalidModuleException and points to SessionHelper.initializeConfiguration() instead.
    throw new InvalidModuleException("Deployment configurations are created by "
        + "weblogic.deploy.api.tools.SessionHelper.initializeConfiguration()");
  }

  @Override
  public ProgressObject distribute(Target[] targets, File archive, File plan) {
    throw disconnected();
  }

  @Override
  public ProgressObject distribute(Target[] targets, InputStream archive, InputStream plan) {
    throw disconnected();
  }

  @Override
  public ProgressObject distribute(Target[] targets, ModuleType type, InputStream archive, InputStream plan) {
    throw disconnected();
  }

  @Override
  public ProgressObject start(TargetModuleID[] modules) {
    throw disconnected();
  }

  @Override
  public ProgressObject stop(TargetModuleID[] modules) {
    throw disconnected();
  }

  @Override
  public ProgressObject undeploy(TargetModuleID[] modules) {
    throw disconnected();
  }

  @Override
  public boolean isRedeploySupported() {
    return false;
  }

  @Override
  public ProgressObject redeploy(TargetModuleID[] modules, File archive, File plan) {
    throw new UnsupportedOperationException("redeploy is not supported by a disconnected deployment manager");
  }

  @Override
  public ProgressObject redeploy(TargetModuleID[] modules, InputStream archive, InputStream plan) {
    throw new UnsupportedOperationException("redeploy is not supported by a disconnected deployment manager");
  }

  @Override
  public void release() {
    released = true;
  }

  @Override
  public Locale getDefaultLocale() {
    return Locale.getDefault();
  }

  @Override
  public Locale getCurrentLocale() {
    return locale;
  }

  @Override
  public void setLocale(Locale locale) {
    if (!isLocaleSupported(locale)) {
      throw new UnsupportedOperationException("Unsupported locale " + locale);
    }
    this.locale = locale;
  }

  @Override
  public Locale[] getSupportedLocales() {
    return new Locale[] {Locale.getDefault()};
  }

  @Override
  public boolean isLocaleSupported(Locale locale) {
    return Locale.getDefault().equals(locale);
  }

  @Override
  public DConfigBeanVersionType getDConfigBeanVersion() {
    return version;
  }

  @Override
  public boolean isDConfigBeanVersionSupported(DConfigBeanVersionType version) {
    return DConfigBeanVersionType.V5.equals(version);
  }

  @Override
  public void setDConfigBeanVersion(DConfigBeanVersionType version) throws DConfigBeanVersionUnsupportedException {
    if (!isDConfigBeanVersionSupported(version)) {
      throw new DConfigBeanVersionUnsupportedException("Unsupported DConfigBean version " + version);
    }
    this.version = version;
  }
}
