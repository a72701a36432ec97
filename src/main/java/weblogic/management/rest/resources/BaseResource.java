/*
 * Base for the tenant-monitoring resources, supplying the format check, error logging and a
 * Runnable base that carries a JSON item and the request to populators.
 */
package weblogic.management.rest.resources;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jettison.json.JSONObject;
import org.glassfish.admin.rest.utils.ExceptionUtil;

public class BaseResource
{
	protected boolean isFullFormat(String format)
	{
		// Only the exact, case-sensitive string full matches; compact, FULL and null all give
		// false.
		return "full".equals(format);
	}

	protected void internalServerError(HttpServletRequest request, Exception e)
	{
		// Only logs and throws nothing, so each caller decides whether to fail the request.
		ExceptionUtil.log(request, e);
	}

	/**
	 * The two-argument constructor leaves fullFormat false.
	 */
	protected abstract class BasePopulator implements Runnable
	{
		protected JSONObject           item;
		protected HttpServletRequest   request;
		protected boolean              fullFormat;
		
		protected BasePopulator(JSONObject jsonObject, HttpServletRequest request)
		{
			this.item    = jsonObject;
			this.request = request;
		}
		
		protected BasePopulator(JSONObject item, HttpServletRequest request, boolean fullFormat)
		{
			this.item = item;
			this.request = request;
			this.fullFormat = fullFormat;
		}
		
		@Override
		public abstract void run();
	}
}
