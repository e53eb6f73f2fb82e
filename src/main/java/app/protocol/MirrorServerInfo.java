/*
 * Describes one mirror server by display name, address and whether it asks for a pin code, and is
 * Serializable so it can be written with Java serialization.
 */
package app.protocol;

import java.io.Serializable;

public class MirrorServerInfo  implements Serializable
{
    public String name;
    public String address;
    public boolean requirePinCode;

    /**
     * Takes the address before the name, unlike the field order.
     */
    public MirrorServerInfo(String address, String name, boolean requirePinCode)
    {
        this.address = address;
        this.name = name;
        this.requirePinCode = requirePinCode;
    }

    @Override
    public String toString()
    {
        // Renders as name@address followed by the pin flag, for example "Den@host,
        // RequirePinCode:true".
        return this.name + "@" + this.address + ", RequirePinCode:" + this.requirePinCode;
    }
}
