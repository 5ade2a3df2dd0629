/* Stand-in for the host platform: whether granted developer-portal permissions replace or add to existing ones. */
package kd.bos.devportal.enums;

public enum AssignPermMode {
    COVER,
    APPEND
}
