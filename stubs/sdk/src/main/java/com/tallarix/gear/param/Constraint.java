// Stand-in for the host SDK's Constraint: the base of every param constraint.
package com.tallarix.gear.param;

public abstract class Constraint {
}
