// Plain stand-in for the report engine (not this program's own code): only what DataBox calls, done simply.
package com.evnevex.shape.fill;

/**
 * A shadow effect (the stand-in draws no effects).
 */
public class RMShadowEffect {

}
