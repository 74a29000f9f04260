/*
 * Turns a comma-separated list of camera values into a string choice constraint and installs it on
 * the handler's parameter only when it differs from the one already there. Each raw value becomes
 * a NamedChoice whose display name comes from the optional name map or, failing that, from
 * normaliseString. When the constraint is replaced, the handler asks the camera for the
 * parameter's value again so the selection is reread against the new list.
 */
package com.tallarix.camera.common.canon.protocol.messageresponse;

import com.tallarix.camera.common.device.IParamUpdateHandler;
import com.tallarix.camera.common.protocol.MessageHandlerException;
import com.tallarix.common.util.NamedChoice;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintStringStringChoice;
import com.tallarix.gear.param.OIDUtils;
import com.tallarix.gear.param.Param;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CanonStrListResponseHandler extends CanonBaseResponseHandler {

  private static final boolean STRICT_CHOICES = true;

  /**
   * Optional lookup from raw camera value to display name; it is null when built with the
   * single-argument constructor, and then every name comes from normaliseString.
   */
  private final Map<String, String> nameMap;

  public CanonStrListResponseHandler(String paramOid) {
    this(paramOid, null);
  }

  public CanonStrListResponseHandler(String paramOid, Map<String, String> nameMap) {
    super(paramOid);
    this.nameMap = nameMap;
  }

  @Override
  protected void handleData(IParamUpdateHandler device, String data) throws MessageHandlerException {
    // split drops trailing empty strings, so "A,B," gives two values, while an empty reply gives
    // one empty value.
    String[] values = data.split(",");
      ConstraintStringStringChoice newConstraint = createChoiceConstraint(values);
      try {
        // A null param makes the next line throw NullPointerException, which the catch below turns
        // into MessageHandlerException.
        Param<?> param = device.getParam(OIDUtils.getFrom(getParamOid()));
        Constraint oldConstraint = param.getConstraint();
        final boolean changedFlag;
        // A null constraint also fails this instanceof test and so is treated as changed.
        if (oldConstraint instanceof ConstraintStringStringChoice) {
          ConstraintStringStringChoice oldStringChoice = (ConstraintStringStringChoice) oldConstraint;
          if (oldStringChoice.isSameChoices(newConstraint)) {
            changedFlag = false;
          } else {
            // The choice options HAVE changed... so return them, they may have
            // changed ordering or names
            changedFlag = true;
          }
        } else {
          // The constraint has changed type, unexpected, replace the constraint
          // value
          changedFlag = true;
        }
        if (changedFlag) {
          device.getLogger().info("Updating choice constraint for " + getParamOid());
          device.updateParamConstraint(getParamOid(), newConstraint);
          // Also need to reselect the value on the param
          device.requestParamUpdateFromCamera(getParamOid());
        }
      } catch (NullPointerException ex) {
        throw new MessageHandlerException("Unable to locate parameter for " + getParamOid(), ex);
      }
  }

  /**
   * Keeps the camera's order, and duplicate values become separate choices.
   */
  protected ConstraintStringStringChoice createChoiceConstraint(String[] newValues) {
    List<NamedChoice> choiceList = new ArrayList<NamedChoice>(newValues.length);
    for (String val : newValues) {
      choiceList.add(new NamedChoice(val, getValDisplayName(val)));
    }
    return new ConstraintStringStringChoice(choiceList.toArray(new NamedChoice[choiceList.size()]),
        STRICT_CHOICES);
  }

  protected String getValDisplayName(String uiValue) {
    if (nameMap != null) {
      // Use name map to generate good names
      String name = nameMap.get(uiValue);
      if (name != null) {
        return name;
      }
    }
    // Values missing from the map fall back to normalisation rather than failing.
    return normaliseString(uiValue);
  }

  /**
   * Normalise the camera text to become more human friendly.
   */
  protected String normaliseString(String value) {
    // Null and empty input are returned unchanged.
    if (value == null || value.isEmpty()) {
      return value;
    }
    // For example, "AUTO_white balance" becomes "AUTO white balance", splits into three words and
    // is rebuilt as "Auto White Balance".
    String[] words = value.replace('_', ' ').trim().split("\\s+");
    StringBuilder b = new StringBuilder();
    for (String w : words) {
      if (!w.isEmpty()) {
        if (b.length() > 0) {
          b.append(' ');
        }
        b.append(Character.toUpperCase(w.charAt(0)));
        b.append(w.substring(1).toLowerCase());
      }
    }
    // A value made only of spaces or underscores yields no words, so the original text is returned
    // as is.
    return b.length() > 0 ? b.toString() : value;
  }
}
