/* Stand-in for the host platform: base class of base-data form plug-ins; it adds nothing the plug-ins call beyond the form plug-in base. */
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

public abstract class AbstractBasePlugIn extends AbstractFormPlugin {
}
