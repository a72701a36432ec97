/*
 * REST model for a log search request: since and until strings, last-minutes, from-id and limit
 * numbers, and a query string, all @Immutable and none @NotNull.
 */
package weblogic.management.rest.bean.model.custom;

import org.glassfish.admin.rest.composite.RestModel;
import org.glassfish.admin.rest.composite.metadata.Immutable;

public interface WLDFLogSearchRequestBodyModel extends RestModel {

  @Immutable
  String getSince();
  void setSince(String since);

  @Immutable
  String getUntil();
  void setUntil(String until);

  /**
   * The three long properties are primitives, so they can never be null and always hold a number.
   */
  @Immutable
  long getLastMinutes();
  void setLastMinutes(long lastMinutes);

  @Immutable
  long getFromId();
  void setFromId(long fromId);

  @Immutable
  long getLimit();
  void setLimit(long limit);

  @Immutable
  String getQuery();
  void setQuery(String query);

}
