/* Stand-in for the host platform: what a developer-portal permission grant covers. */
package kd.bos.devportal.enums;

public enum AuthorizeType {
    authorizeApp,
    authorizeCloud,
    authorizeAppAndCloud
}
