package weblogic.management.rest.common;

/**
 * Different levels of message types
 */
public enum MessageSeverity
{
  /**
   * Listed from most to least severe; the name is what gets serialized.
   */
  FATAL,
  ERROR,
  WARNING,
  CONFIRMATION,
  INFORMATION;
}
