package org.cocos2dx.sgsbase;

import android.os.Build;

/**
 * An emulator of an Arm phone runs on an x86 CPU, so an x86 ABI reported by the device marks it.
 */
public class SimulatorCheck {
    public static boolean isCpuEmulator() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }
}
