// Stand-in for the Baidu navigation SDK's BNRoutePlanNode: a route point handed to the navigator
// screen in an Intent (the app only passes it on, so it carries nothing of its own here).
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

	private static final long serialVersionUID = 1L;
}
