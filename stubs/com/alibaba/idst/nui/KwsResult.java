// Stand-in for the NUI speech SDK's keyword result.
package com.alibaba.idst.nui;

public class KwsResult {
}
