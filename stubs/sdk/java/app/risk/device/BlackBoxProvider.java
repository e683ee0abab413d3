// Stand-in for the risk-control SDK's black-box holder (app.risk.device), which no registry serves: a random device id for the process.
package app.risk.device;

import java.util.UUID;

public class BlackBoxProvider {

    /**
     * Sent with the WeChat login; never null.
     */
    public static String blackBox = UUID.randomUUID().toString().replace("-", "");
}
