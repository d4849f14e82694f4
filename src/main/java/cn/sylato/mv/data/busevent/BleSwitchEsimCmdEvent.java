package cn.sylato.mv.data.busevent;

/**
 * The device's answer to an eSIM switch command.
 */
public class BleSwitchEsimCmdEvent {
    public int status;

    public BleSwitchEsimCmdEvent(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "BleSwitchEsimCmdEvent{" + "status=" + status + "}";
    }
}
