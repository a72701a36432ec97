// Stand-in for the host application server: BaseTextFormatter, base of the message formatters.
package weblogic.i18n.logging;

public class BaseTextFormatter {
}
