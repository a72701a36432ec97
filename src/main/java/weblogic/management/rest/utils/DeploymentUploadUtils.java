package weblogic.management.rest.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.glassfish.admin.rest.debug.DebugLogger;
import org.glassfish.admin.rest.utils.ExceptionUtil;

import weblogic.deploy.api.spi.WebLogicDeploymentManager;
import weblogic.deploy.api.tools.SessionHelper;
import weblogic.management.rest.lib.utils.SecurityUtils;
import weblogic.management.rest.wls.utils.MessageUtils;
import weblogic.utils.FileUtils;
import weblogic.utils.jars.JarFileUtils;

/**
 * Static helpers that write uploaded applications, plans and libraries under a per-deployment
 * directory. Every upload path checks the user's upload permission before touching the file
 * system.
 */
public class DeploymentUploadUtils {
  private static final DebugLogger DEBUG = DebugLogger.getDebugLogger(DeploymentUploadUtils.class);

  /**
   * Validate if the uploaded object is valid.  
   * Currently, it verifies if the user is allowed to upload files and that a file stream was supplied.
   * @param request Request of current context
   * @param is the uploaded file stream
   * @throws Exception
   */
  public static void validateUploadable(HttpServletRequest request, InputStream is) throws Exception {
    // Permission is checked before the stream, so an unauthorized caller gets 403 even when no
    // file was supplied.
    ensureUploadFileAllowed(request);
    if (is == null) {
      ExceptionUtil.badRequest(MessageUtils.wlsFormatter(request).msgUploadPathForDeploymentRequired());
    }
  }

  /**
   * Upload the application file(s) to server
   * @param request The request of current context
   * @param appUploadDir The directory under which the file will be uploaded.
   * @param fileName the file name of the uploaded file
   * @param is the uploaded file stream
   * @return The path to the uploaded application
   * @throws Exception
   */
  public static String uploadApplication(HttpServletRequest request, String appUploadDir, String fileName, InputStream is) throws Exception {
    validateUploadable(request, is);
    String appUploadRoot = getUploadRoot(request, appUploadDir);
    // We delete everything under the root before uploading.
    FileUtils.remove(new File(appUploadRoot));
    // Applications go under root/app and plans under root/plan.
    String dir = appUploadRoot + File.separator + "app";

    return uploadFile(is, dir, fileName);
  }

  /**
   * Upload the deployment plan file(s) to server, or generate a default plan if no file is supplied
   * @param request The request of current context
   * @param appUploadDir The directory under which the file will be uploaded.
   * @param fileName the file name of the uploaded file
   * @param is the uploaded file stream
   * @return The path to the uploaded deployment plan file 
   * @throws Exception
   */
  public static String uploadPlan(HttpServletRequest request, String appUploadDir, String fileName, InputStream is) throws Exception {
    // No stream validation here, but getUploadRoot still enforces upload permission. With no
    // stream, a default plan is generated from the contents of the upload root.
    String appUploadRoot = getUploadRoot(request, appUploadDir);
    if (is != null)
      return uploadPlan(appUploadRoot, is, fileName);
    else
      return generateDefaultPlan(appUploadRoot);
  }

  /**
   * Upload the shared library to server
   * @param request The request of current context
   * @param libUploadDir The directory under which the file will be uploaded.
   * @param fileName the file name of the uploaded file
   * @param is the uploaded file stream
   * @return The path to the uploaded library
   * @throws Exception
   */
  public static String uploadLibrary(HttpServletRequest request, String libUploadDir, String fileName, InputStream is) throws Exception {
    validateUploadable(request, is);
    String libUploadRoot = getUploadRoot(request, libUploadDir);
    if (is == null) {
      ExceptionUtil.badRequest(MessageUtils.wlsFormatter(request).msgUploadPathForDeploymentRequired());
    }

    return uploadFile(is, libUploadRoot, fileName);
  }

  /**
   * Get the root app directory under which files will be uploaded. Deployments can be versioned.
   * We generate the directory name using name-version-planVersion
   * @param scopeUploadRoot The upload root of the scope
   * @param appName Name of the application
   * @param appVersion Version of the application
   * @param planVersion Version of the plan
   * @return The application upload directory
   * @throw Exception
   */
  public static String getAppUploadDir(String scopeUploadRoot, String appName, String appVersion, String planVersion) throws Exception {
    // Example: root "/u", app "shop", version "1.0", plan "2" gives "/u/shop-1.0-2". The plan
    // version is ignored when the app version is null, giving "/u/shop".
    StringBuilder appRootBuf = new StringBuilder(scopeUploadRoot);
    appRootBuf.append(File.separator).append(appName);

    if (appVersion != null) {
      appRootBuf.append("-").append(appVersion);

      if (planVersion != null) {
        appRootBuf.append("-").append(planVersion);
      }
    }

    return appRootBuf.toString();
  }
  
  /**
   * Get the root library directory (the root dir under which libs will be uploaded).
   * @param scopeUploadRoot The upload root of the scope
   * @param libName Name of the library
   * @return The library upload directory
   * @throw Exception
   */
  public static String getLibUploadDir(String scopeUploadRoot, String libName) throws Exception {
    return scopeUploadRoot;
  }

  /**
   * Get the upload root directory under which all files of a deployment will be uploaded.
   * The directory is created if it doesn't exist.
   * 
   * @param request The request of current context
   * @param uploadDir The root of the directory into which the files will be uploaded
   * @return The canonical path of the upload directory.
   * @throw Exception
   */
  public static String getUploadRoot(HttpServletRequest request, String uploadDir) throws Exception {
    ensureUploadFileAllowed(request);
    File uploadDirFile = new File(uploadDir);

    // Create the upload root directory if it doesn't exist
    if (!uploadDirFile.exists()) {
      uploadDirFile.mkdirs();
    }

    return uploadDirFile.getCanonicalPath();
  }

  private static void ensureUploadFileAllowed(HttpServletRequest request) throws Exception {
    if (!SecurityUtils.isFileUploadAllowed(request)){
      if (DEBUG.isDebugEnabled()) {
        DEBUG.debug("The user " + request.getRemoteUser() + " is not authorized to upload files");
      }
      // Refused uploads become a 403 with an empty body. The user name is only logged when debug
      // is enabled.
      throw new WebApplicationException(Response.status(Response.Status.FORBIDDEN).build());
    }
  }

  private static String uploadPlan(String uploadRoot, InputStream is, String fileName) throws Exception {
    String dir = uploadRoot + File.separator + "plan";
    String path = uploadFile(is, dir, fileName);

    // If the supplied file is a jar file we open it and update the path to the
    // plan file. If it is not a jar file we assume it is a plan xml file.
    File file = new File(path);

    if (JarFileUtils.isJar(file)) {
      JarFileUtils.extract(file, new File(dir));
      // Now update the path to the plan file.
      file.delete();

      // Assumes the extracted archive holds Plan.xml at its top level.
      return dir + File.separator + "Plan.xml";
    }

    return path; // assume this is a plan xml file
  }

  private static String generateDefaultPlan(String uploadRoot) throws Exception {
    WebLogicDeploymentManager dm = SessionHelper.getDisconnectedDeploymentManager();
    SessionHelper helper = SessionHelper.getInstance(dm);
    helper.setApplicationRoot(new File(uploadRoot));
    // This is necessary so that shared libraries present in the lib directory get
    // included into the automatically generated plan.
    helper.enableLibraryMerge();

    try {
      helper.initializeConfiguration();
    } catch (Exception e) {
      // The helper is closed here because the finally around savePlan is not reached on this path.
      helper.close();
      // The exception is related to application module, thus return bad request error
      throw ExceptionUtil.badRequest(e, false);
    }

    // Generate the plan file and export it under the upload directory
    StringBuffer planBuf = new StringBuffer(uploadRoot);
    planBuf.append(File.separator).append("plan").append(File.separator).append("Plan.xml");

    String path = planBuf.toString();
    // Saved at root/plan/Plan.xml, the same location a path resolves to when an uploaded plan jar
    // is extracted.
    helper.setPlan(new File(path));
    try {
      helper.savePlan();
    } finally {
      helper.close();
    }

    return path;
  }

  /**************************************************************************
   * Writes the given stream to a file on the server, creating the
   * directory if needed.
   * 
   * @param in
   *          the stream containing the file content
   * @param fileDir
   *          the location of the file directory on server
   * @param fileName
   *          the name of the file to write
   * 
   * @return String the canonical path of the written file
   **************************************************************************/
  private static String uploadFile(InputStream in, String fileDir, String fileName) throws Exception{
    File fileDirFile = new File(fileDir);

    if (!fileDirFile.exists()) {
      fileDirFile.mkdirs();
    }

    String uploadDir = fileDirFile.getCanonicalPath();

    String uploadedFilePath = uploadDir + File.separator + fileName;
    OutputStream out = null;

    try {
      File uploadedFile = new File(uploadedFilePath);
      // fileName may contain separators or "..". The canonical target must start with the
      // directory plus a separator, otherwise 400 is returned. For example, dir "/u/app" with
      // "../x.war" resolves to "/u/x.war" and is rejected. The trailing separator also keeps a
      // sibling such as "/u/app2" from matching.
      if (!uploadedFile.getCanonicalPath().startsWith(uploadDir + File.separator)) {
        throw new WebApplicationException(Response.status(Response.Status.BAD_REQUEST).build());
      }
      // Replaces any existing file of the same name.
      out = new FileOutputStream(uploadedFile);
      
      int read = 0;
      // Copies in 1 KB chunks until end of stream. Only the output stream is closed here; the
      // input stream is left open.
      byte[] bytes = new byte[1024];

      while ((read = in.read(bytes)) != -1) {
        out.write(bytes, 0, read);
      }

      out.flush();
      
      return uploadedFilePath;
    } finally {
      if (out != null) {
        out.close();
      }
    }
  }
}
