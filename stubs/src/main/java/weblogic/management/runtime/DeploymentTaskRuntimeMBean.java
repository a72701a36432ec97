// Stand-in for the host application server: DeploymentTaskRuntimeMBean, the record of one deployment task
// (DeployerRuntimeMBean.getDeploymentTaskRuntimes()).
package weblogic.management.runtime;

import weblogic.management.deploy.TargetStatus;

public interface DeploymentTaskRuntimeMBean extends RuntimeMBean {
  int STATE_INITIALIZED = 0;
  int STATE_RUNNING = 1;
  int STATE_COMPLETED = 2;
  int STATE_FAILED = 3;
  int STATE_DEFERRED = 4;

  int DEPLOYER_TASK_ACTIVATE = 1;
  int DEPLOYER_TASK_PREPARE = 2;
  int DEPLOYER_TASK_DEACTIVATE = 3;
  int DEPLOYER_TASK_REMOVE = 4;
  int DEPLOYER_TASK_UNPREPARE = 5;
  int DEPLOYER_TASK_DISTRIBUTE = 6;
  int DEPLOYER_TASK_START = 7;
  int DEPLOYER_TASK_STOP = 8;
  int DEPLOYER_TASK_REDEPLOY = 9;
  int DEPLOYER_TASK_UPDATE = 10;
  int DEPLOYER_TASK_DEPLOY = 11;
  int DEPLOYER_TASK_UNDEPLOY = 12;

  Exception getError();

  String getId();

  String getDescription();

  String getApplicationName();

  /** One of the STATE_ constants. */
  int getState();

  /** One of the DEPLOYER_TASK_ constants. */
  int getTask();

  TargetStatus[] getTargets();

  long getBeginTime();

  /** 0 while the task runs. */
  long getEndTime();

  /** True while the task waits for the activation of the edit session holding its changes. */
  boolean isPendingActivation();

  boolean isRunning();
}
