/*
 * Java binding for a compiled RenderScript program loaded from the raw resource named stackblur in
 * the application's package. Global script variables are addressed by slot number. Each setter
 * pushes its value to the script with setVar and caches it for the matching getter, and the
 * FieldID and KernelID getters hand out handles for script groups. Two kernels launched over U32
 * index lists and one invokable overlay function are exposed; slot and kernel numbers must match
 * the order in which the compiled script exports them.
 */
package com.telvino.lib.uisdk.c;

import android.content.res.Resources;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.ScriptC;

public class StackBlurScript extends ScriptC {

	/**
	 * Index 0 serves both as the input variable slot and as the overlay function's invoke index;
	 * RenderScript numbers variables and invokable functions separately.
	 */
	private static final int DEFAULT_SLOT = 0;
	private static final int VERTICAL_KERNEL = 2;
	private static final int INPUT_SLOT = 0;
	private static final int HORIZONTAL_KERNEL = 1;
	private static final int HEIGHT_SLOT = 2;
	private static final int WIDTH_SLOT = 1;
	private static final int SATURATION_SLOT = 8;
	private static final int BLUE_SLOT = 7;
	private static final int GREEN_SLOT = 6;
	private static final int RED_SLOT = 5;
	private static final int ALPHA_SLOT = 4;
	private static final int RADIUS_SLOT = 3;
	private Element allocationElement;
	private Element f32Element;
	private Element u32Element;
	private FieldPacker allocationPacker;
	private FieldPacker floatPacker;
	/**
	 * One four-byte packer is reused by every unsigned setter and reset before each value; the
	 * setters are synchronized because they share it.
	 */
	private FieldPacker longPacker;
	private Allocation input;
	private float saturation;
	/**
	 * Unsigned 32-bit script values are kept as long because int cannot hold the upper half of
	 * that range.
	 */
	private long width;
	private long height;
	private long radius;
	private long overlayAlpha;
	private long overlayRed;
	private long overlayGreen;
	private long overlayBlue;

	private static final String RESOURCE_NAME = "stackblur";

	/**
	 * Resolves the resource id by name at run time; getIdentifier returns 0 when no raw resource
	 * with that name exists in the package.
	 */
	public StackBlurScript(RenderScript renderScript) {
		this(renderScript, renderScript.getApplicationContext().getResources(), renderScript.getApplicationContext()
				.getResources().getIdentifier(RESOURCE_NAME, "raw", renderScript.getApplicationContext().getPackageName()));
	}

	public StackBlurScript(RenderScript renderScript, Resources resources, int resourceID) {
		super(renderScript, resources, resourceID);
		this.allocationElement = Element.ALLOCATION(renderScript);
		this.u32Element = Element.U32(renderScript);
		// This sets only the Java-side cache; nothing reaches the script until setSaturation is
		// called.
		this.saturation = 1.0f;
		this.f32Element = Element.F32(renderScript);
	}

	public synchronized void setInput(Allocation allocation) {
		// Allocations are bound directly, without a packer.
		setVar(DEFAULT_SLOT, allocation);
		input = allocation;
	}

	public Allocation getInput() {
		return input;
	}

	public Script.FieldID getInputFieldID() {
		return createFieldID(INPUT_SLOT, null);
	}

	public synchronized void setWidth(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		// addU32 writes the value as four bytes and rejects anything outside 0..0xFFFFFFFF.
		longPacker.addU32(value);
		setVar(WIDTH_SLOT, longPacker);
		width = value;
	}

	public long getWidth() {
		return width;
	}

	public Script.FieldID getWidthFieldID() {
		return createFieldID(WIDTH_SLOT, null);
	}

	public synchronized void setHeight(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		longPacker.addU32(value);
		setVar(HEIGHT_SLOT, longPacker);
		height = value;
	}

	public long getHeight() {
		return height;
	}

	public Script.FieldID getHeightFieldID() {
		return createFieldID(HEIGHT_SLOT, null);
	}

	public synchronized void setRadius(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		longPacker.addU32(value);
		setVar(RADIUS_SLOT, longPacker);
		radius = value;
	}

	public long getRadius() {
		return radius;
	}

	public Script.FieldID getRadiusFieldID() {
		return createFieldID(RADIUS_SLOT, null);
	}

	public synchronized void setOverlayAlpha(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		longPacker.addU32(value);
		setVar(ALPHA_SLOT, longPacker);
		overlayAlpha = value;
	}

	public long getOverlayAlpha() {
		return overlayAlpha;
	}

	public Script.FieldID getOverlayAlphaFieldID() {
		return createFieldID(ALPHA_SLOT, null);
	}

	public synchronized void setOverlayRed(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		longPacker.addU32(value);
		setVar(RED_SLOT, longPacker);
		overlayRed = value;
	}

	public long getOverlayRed() {
		return overlayRed;
	}

	public Script.FieldID getOverlayRedFieldID() {
		return createFieldID(RED_SLOT, null);
	}

	public synchronized void setOverlayGreen(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		longPacker.addU32(value);
		setVar(GREEN_SLOT, longPacker);
		overlayGreen = value;
	}

	public long getOverlayGreen() {
		return overlayGreen;
	}

	public Script.FieldID getOverlayGreenFieldID() {
		return createFieldID(GREEN_SLOT, null);
	}

	public synchronized void setOverlayBlue(long value) {
		if (longPacker != null) {
			longPacker.reset();
		} else {
			longPacker = new FieldPacker(4);
		}
		longPacker.addU32(value);
		setVar(BLUE_SLOT, longPacker);
		overlayBlue = value;
	}

	public long getOverlayBlue() {
		return overlayBlue;
	}

	public Script.FieldID getOverlayBlueFieldID() {
		return createFieldID(BLUE_SLOT, null);
	}

	public synchronized void setSaturation(float value) {
		// Floats go straight to setVar, so no packer is needed.
		setVar(SATURATION_SLOT, value);
		saturation = value;
	}

	public float getSaturation() {
		return saturation;
	}

	public Script.FieldID getSaturationFieldID() {
		return createFieldID(SATURATION_SLOT, null);
	}

	public Script.KernelID getHorizontalKernelID() {
		// Handle for wiring this kernel into a script group rather than launching it directly.
		return createKernelID(HORIZONTAL_KERNEL, 33, null, null);
	}

	public void forEachHorizontal(Allocation allocation) {
		forEachHorizontal(allocation, null);
	}

	public void forEachHorizontal(Allocation allocation, Script.LaunchOptions options) {
		// Rejects any allocation whose element is not U32 before launching; the kernel runs once
		// per element, so StackBlurRenderer's index list sets the launch size.
		if (!allocation.getType().getElement().isCompatible(u32Element))
			throw new RSRuntimeException("Type mismatch with U32!");
		forEach(HORIZONTAL_KERNEL, allocation, null, null, options);
	}

	public Script.KernelID getVerticalKernelID() {
		return createKernelID(VERTICAL_KERNEL, 33, null, null);
	}

	public void forEachVertical(Allocation allocation) {
		forEachVertical(allocation, null);
	}

	public void forEachVertical(Allocation allocation, Script.LaunchOptions options) {
		if (!allocation.getType().getElement().isCompatible(u32Element))
			throw new RSRuntimeException("Type mismatch with U32!");
		forEach(VERTICAL_KERNEL, allocation, null, null, options);
	}

	public void invokeSetOverlay(Allocation overlay) {
		// Packs a reference to the allocation and calls invokable function 0; StackBlurRenderer
		// sets the four overlay channel values before making this call.
		FieldPacker fp = new FieldPacker(4);
		fp.addObj(overlay);
		invoke(DEFAULT_SLOT, fp);
	}

}
