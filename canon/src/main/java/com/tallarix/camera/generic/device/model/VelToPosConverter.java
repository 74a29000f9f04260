package com.tallarix.camera.generic.device.model;

import com.tallarix.camera.generic.device.drivers.GenericCommandSender;
import com.tallarix.camera.generic.protocol.GenericCameraCommand;
import com.tallarix.camera.generic.visca.device.model.AllInOneCameraModel;
import com.tallarix.camera.generic.visca.device.model.IVelConverter;
import com.tallarix.gear.param.Constraint;
import com.tallarix.gear.param.ConstraintNumberRange;
import com.tallarix.gear.param.Param;
import com.tallarix.gear.param.Param.UpdateType;
import com.tallarix.gear.param.ParameterEncodingException;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Moves a position param for an axis that the camera only controls by position. While the velocity
 * is not zero, the position moves through its range on a timer and each new position is sent to
 * the camera; at full velocity the whole range takes secsAtMaxVel seconds. Zero stops it, as does
 * reaching either end of the range.
 */
public class VelToPosConverter implements IVelConverter {
    private static final int TICK_MILLIS = 100;

    private final AllInOneCameraModel model;
    private final String positionOid;
    private final String velocityOid;
    private final int secsAtMaxVel;

    private ScheduledExecutorService timer;
    private int velocity;
    private double position;
    private int lastSentPosition;

    /**
     * @param model the camera model whose params and command sender are used
     * @param positionOid the position param moved and sent
     * @param velocityOid the velocity param; its range gives the full velocity
     * @param secsAtMaxVel seconds to cross the whole position range at full velocity
     */
    public VelToPosConverter(AllInOneCameraModel model, String positionOid, String velocityOid, int secsAtMaxVel) {
        this.model = model;
        this.positionOid = positionOid;
        this.velocityOid = velocityOid;
        this.secsAtMaxVel = secsAtMaxVel;
    }

    @Override
    public synchronized void velocityChanged(int velocity) {
        this.velocity = velocity;
        Param<?> velParam = model.locateParam(velocityOid);
        if (velParam != null) {
            try {
                velParam.setValue(model.getDevice(), velocity, 0, UpdateType.SetResponse);
            } catch (ParameterEncodingException e) {
                model.getLogger().exception(e, "when updating " + velocityOid);
            }
        }
        if (velocity == 0) {
            stop();
            return;
        }
        if (timer == null) {
            Param<?> posParam = model.locateParam(positionOid);
            Object current = posParam == null ? null : posParam.getValue(0);
            if (!(current instanceof Number)) {
                model.getLogger().warn("No position in " + positionOid + " to move from.");
                return;
            }
            position = ((Number) current).doubleValue();
            lastSentPosition = (int) Math.round(position);
            timer = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "VelToPos " + positionOid);
                t.setDaemon(true);
                return t;
            });
            timer.scheduleAtFixedRate(this::moveOneTick, TICK_MILLIS, TICK_MILLIS, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public synchronized void stop() {
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * One timer step: moves the position by the velocity's share of the range and sends it when
     * its rounded value changed.
     */
    private synchronized void moveOneTick() {
        if (timer == null) {
            return;
        }
        ConstraintNumberRange posRange = getRange(positionOid);
        GenericCommandSender sender = model.getCommandSender();
        if (posRange == null || sender == null) {
            stop();
            return;
        }
        double min = posRange.getMinval().doubleValue();
        double max = posRange.getMaxval().doubleValue();
        double share = Math.min(1.0, Math.abs(velocity) / getFullVelocity());
        double step = (max - min) * share * TICK_MILLIS / (secsAtMaxVel * 1000.0);
        position = Math.clamp(position + Math.signum(velocity) * step, min, max);

        int newPosition = (int) Math.round(position);
        if (newPosition != lastSentPosition) {
            lastSentPosition = newPosition;
            sender.sendCommandToCamera(new GenericCameraCommand(positionOid, Integer.valueOf(newPosition)));
        }
        if (position <= min || position >= max) {
            stop();
        }
    }

    /**
     * The largest magnitude of the velocity range, or the current velocity when there is no range.
     */
    private double getFullVelocity() {
        ConstraintNumberRange velRange = getRange(velocityOid);
        if (velRange == null) {
            return Math.abs(velocity);
        }
        return Math.max(Math.abs(velRange.getMinval().doubleValue()), Math.abs(velRange.getMaxval().doubleValue()));
    }

    private ConstraintNumberRange getRange(String oid) {
        Param<?> param = model.locateParam(oid);
        Constraint constraint = param == null ? null : param.getConstraint();
        return constraint instanceof ConstraintNumberRange range ? range : null;
    }
}
