/*
 * Draws on-screen markers for item pings on each HUD frame. Pings are taken in the order
 * ClientPingStore.sortedByNearest returns for the player's position. Each is rotated into camera
 * space and projected with the field of view onto the scaled screen. A ping that is behind the
 * camera, or whose projected box falls off-screen, becomes an arrow indicator pinned near the
 * screen edge. Every accepted marker adds its padded box to one of two per-frame occupied lists,
 * so later pings are moved to avoid overlap. The draw helpers then lay out the head, item icon,
 * count label and distance badge in a translated and scaled local space. Nothing is drawn until
 * register hooks onHudRender into the HUD render event.
 */
package com.privelio.pingathing.client.render;

import com.privelio.pingathing.client.ClientItemPing;
import com.privelio.pingathing.client.ClientPingStore;
import com.privelio.pingathing.client.ClientSessionCompat;
import com.privelio.pingathing.config.SelectConfigManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_1068;
import net.minecraft.class_10799;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_640;
import net.minecraft.class_8685;
import net.minecraft.class_9779;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class PingWorldRenderer {
	/**
	 * Caps the markers drawn per frame, counting both projected markers and edge indicators; pings
	 * that are skipped for world mismatch or zero distance do not count.
	 */
	private static final int MAX_MARKERS = 8;
	private static final float MAX_MARKER_SCALE = 1.0F;
	private static final float MIN_MARKER_SCALE = 0.6F;
	private static final float EDGE_MARKER_SCALE = 0.85F;
	/**
	 * Up to this distance markers stay at MAX_MARKER_SCALE, and from MIN_SIZE_DISTANCE on they
	 * stay at MIN_MARKER_SCALE; resolveMarkerScale interpolates linearly between the two.
	 */
	private static final double FULL_SIZE_DISTANCE = 8.0;
	private static final double MIN_SIZE_DISTANCE = 40.0;
	private static final int BASE_ICON_SIZE = 16;
	private static final int HEAD_SIZE = 8;
	private static final int HEAD_BORDER = 1;
	/**
	 * 8 + 1 * 2 = 10, the head face plus a one-pixel border on each side.
	 */
	private static final int HEAD_BLOCK_SIZE = HEAD_SIZE + HEAD_BORDER * 2;
	private static final int HEAD_GAP = 3;
	private static final int EDGE_ARROW_SIZE = 7;
	private static final int EDGE_ARROW_GAP = 3;
	private static final int BASE_TEXT_GAP = 2;
	private static final int BASE_TEXT_HEIGHT = 9;
	private static final int MARKER_PADDING = 4;
	private static final int DISTANCE_BADGE_PADDING_X = 3;
	private static final int DISTANCE_BADGE_PADDING_Y = 1;
	private static final int DISTANCE_BADGE_GAP_Y = 2;
	private static final int MAX_LAYOUT_ATTEMPTS = 6;
	/**
	 * Inset from each screen side of the rectangle that edge indicators are anchored on.
	 */
	private static final int EDGE_MARGIN = 18;
	private static final int EDGE_LAYOUT_ATTEMPTS = 8;
	private static final int EDGE_BACKGROUND_PADDING = 3;
	private static final int EDGE_BACKGROUND_COLOR = 0x90000000;
	private static final int DISTANCE_BADGE_BACKGROUND = 0xB0202020;
	private static final int DISTANCE_BADGE_TEXT = 0xFFFFD166;
	private static final int HEAD_BACKGROUND = 0xB0202020;

	private PingWorldRenderer() {
	}

	public static void register() {
		HudRenderCallback.EVENT.register(PingWorldRenderer::onHudRender);
	}

	private static void onHudRender(class_332 context, class_9779 tickCounter) {
		class_310 client = class_310.method_1551();
		// Nothing is drawn without a player and world, or while the HUD is hidden.
		if (client.field_1724 == null || client.field_1687 == null || client.field_1690.field_1842) {
			return;
		}

		if (!SelectConfigManager.get().showWorldIcon) {
			return;
		}

		// Earlier pings claim screen space first, and the MAX_MARKERS cap drops whatever comes
		// after.
		Collection<ClientItemPing> pings = ClientPingStore.sortedByNearest(client.field_1724.method_23317(), client.field_1724.method_23318(), client.field_1724.method_23321());
		if (pings.isEmpty()) {
			return;
		}

		class_243 cameraPos = client.field_1773.method_19418().method_71156();
		class_4184 camera = client.field_1773.method_19418();
		class_1041 window = client.method_22683();
		int scaledWidth = window.method_4486();
		int scaledHeight = window.method_4502();
		double verticalFov = Math.toRadians(client.field_1690.method_41808().method_41753());
		double halfHeight = scaledHeight * 0.5;
		double halfWidth = scaledWidth * 0.5;
		// Pixels per world unit at depth 1, for example a scaled height of 240 with a 70 degree
		// FOV gives 120 / tan(35°) ≈ 171.4.
		double perspectiveScale = halfHeight / Math.tan(verticalFov * 0.5);
		String worldId = client.field_1687.method_27983().method_29177().toString();
		// The conjugate of the unit camera rotation is its inverse, so rotating a world offset by
		// it expresses that offset in camera axes.
		Quaternionf inverseCameraRotation = new Quaternionf(camera.method_23767()).conjugate();
		// Computed once so that layout widths and drawing agree on whether the head section
		// exists.
		boolean showOwnerHead = shouldRenderOwnerHead(client);
		// Kept separate, so projected markers only avoid each other and edge indicators only avoid
		// each other.
		List<MarkerBounds> occupiedWorldBounds = new ArrayList<>();
		List<MarkerBounds> occupiedEdgeBounds = new ArrayList<>();
		int rendered = 0;

		for (ClientItemPing ping : pings) {
			if (rendered >= MAX_MARKERS) {
				break;
			}

			if (!worldId.equals(ping.worldId())) {
				continue;
			}

			class_243 markerPos = ping.position().method_1031(0.0, 0.9, 0.0);
			class_243 toMarker = markerPos.method_1020(cameraPos);
			double distance = toMarker.method_1033();
			// A near-zero offset gives no usable direction, so the ping is skipped without
			// counting toward the cap.
			if (distance <= 0.001) {
				continue;
			}

			Vector3f cameraSpace = new Vector3f((float) toMarker.field_1352, (float) toMarker.field_1351, (float) toMarker.field_1350);
			cameraSpace.rotate(inverseCameraRotation);

			// Math.round rounds half up, so 12.5 reads as 13m.
			int meters = (int) Math.round(distance);
			class_2561 distanceText = class_2561.method_43470(meters + "m");
			int textWidth = client.field_1772.method_27525(distanceText);
			int displayCount = ClientPingStore.resolveDisplayCount(client.field_1687, ping);
			String amountLabel = "x" + displayCount;
			int amountWidth = client.field_1772.method_1727(amountLabel);

			// In front of the camera: project onto the screen
			if (cameraSpace.z < -0.05F) {
				double depth = -cameraSpace.z;
				// Worked example: x = 2, depth = 10, scale 171.4 and halfWidth 213.5 give 213.5 +
				// 34.3 = 247.8, so cx is 248; Y is subtracted because screen Y grows downward.
				double screenX = halfWidth + (cameraSpace.x * perspectiveScale / depth);
				double screenY = halfHeight - (cameraSpace.y * perspectiveScale / depth);
				int cx = (int) Math.round(screenX);
				int cy = (int) Math.round(screenY);
				float markerScale = resolveMarkerScale(distance);
				// Sizes are multiplied by markerScale because drawMarker scales its matrix by the
				// same factor.
				double contentWidth = computeMarkerContentWidth(textWidth, amountWidth, showOwnerHead) * markerScale;
				double contentHeight = (BASE_ICON_SIZE + BASE_TEXT_GAP + BASE_TEXT_HEIGHT) * markerScale;
				MarkerPlacement placement = resolvePlacement(cx, cy, contentWidth, contentHeight, scaledWidth, scaledHeight, occupiedWorldBounds);
				if (placement != null) {
					occupiedWorldBounds.add(placement.bounds());
					drawMarker(context, client, ping, distanceText, textWidth, amountLabel, amountWidth, placement, markerScale, showOwnerHead);
					rendered++;
					continue;
				}

				// A null placement means the projected box is entirely off-screen, so the offset
				// from the screen center becomes the edge direction and the indicator points
				// toward the target.
				EdgePlacement edgePlacement = resolveEdgePlacement(screenX - halfWidth, screenY - halfHeight, textWidth, amountWidth, showOwnerHead, scaledWidth, scaledHeight, occupiedEdgeBounds);
				if (edgePlacement != null) {
					occupiedEdgeBounds.add(edgePlacement.bounds());
					drawEdgeIndicator(context, client, ping, distanceText, textWidth, amountLabel, amountWidth, edgePlacement, showOwnerHead);
					rendered++;
				}

				continue;
			}

			// Behind the camera: point towards it from the screen edge
			EdgePlacement edgePlacement = resolveEdgePlacement(cameraSpace.x, -cameraSpace.y, textWidth, amountWidth, showOwnerHead, scaledWidth, scaledHeight, occupiedEdgeBounds);
			if (edgePlacement != null) {
				occupiedEdgeBounds.add(edgePlacement.bounds());
				drawEdgeIndicator(context, client, ping, distanceText, textWidth, amountLabel, amountWidth, edgePlacement, showOwnerHead);
				rendered++;
			}
		}
	}

	/**
	 * The head then the icon form one row, which is centered inside baseWidth, the wider of that
	 * row and the distance badge. The count label is right-aligned to the icon's right edge when
	 * it is narrower than the icon, so amountWidth 12 puts it at iconX + 4. It sits at y 7,
	 * overlapping the icon's lower part.
	 */
	private static void drawMarker(class_332 context, class_310 client, ClientItemPing ping, class_2561 distanceText, int textWidth, String amountLabel, int amountWidth, MarkerPlacement placement, float markerScale, boolean showOwnerHead) {
		double distanceBadgeWidth = textWidth + DISTANCE_BADGE_PADDING_X * 2.0;
		double headSectionWidth = showOwnerHead ? HEAD_BLOCK_SIZE + HEAD_GAP : 0.0;
		double contentRowWidth = headSectionWidth + Math.max(BASE_ICON_SIZE, amountWidth);
		double baseWidth = Math.max(contentRowWidth, distanceBadgeWidth);
		// Example with the head shown: the row is 13 + 16 = 29 and textWidth 30 gives a badge of
		// 36, so the row starts at 3.5.
		double rowStartX = (baseWidth - contentRowWidth) * 0.5;
		double headX = rowStartX;
		double iconX = rowStartX + headSectionWidth;
		double amountX = iconX + Math.max(0.0, BASE_ICON_SIZE - amountWidth);

		context.method_51448().pushMatrix();
		// Translate comes before scale, so placement coordinates stay in screen pixels while every
		// offset below is in unscaled marker units.
		context.method_51448().translate((float) placement.left(), (float) placement.top());
		context.method_51448().scale(markerScale, markerScale);

		if (showOwnerHead) {
			// A y of 3 centers the 10-pixel head block against the 16-pixel icon: (16 - 10) / 2.
			drawOwnerHead(context, client, ping.ownerUuid(), headX, 3.0);
		}

		context.method_51427(ping.stack(), (int) Math.round(iconX), 0);
		context.method_51433(client.field_1772, amountLabel, (int) Math.round(amountX), BASE_ICON_SIZE - BASE_TEXT_HEIGHT, 0xFFFFFFFF, true);

		drawDistanceBadge(context, client, distanceText, textWidth, baseWidth);
		context.method_51448().popMatrix();
	}

	/**
	 * The background is drawn before the matrix push, so it uses screen coordinates.
	 * placement.width and height are already multiplied by EDGE_MARKER_SCALE, and floor/ceil make
	 * the rectangle enclose fractional edges. Inside the scaled space the arrow takes the first 10
	 * units. The badge is centered over the full content width, arrow included.
	 */
	private static void drawEdgeIndicator(class_332 context, class_310 client, ClientItemPing ping, class_2561 distanceText, int textWidth, String amountLabel, int amountWidth, EdgePlacement placement, boolean showOwnerHead) {
		double contentWidth = computeEdgeContentWidth(textWidth, amountWidth, showOwnerHead);
		double arrowX = 0.0;
		double headX = EDGE_ARROW_SIZE + EDGE_ARROW_GAP;
		double iconX = headX + (showOwnerHead ? HEAD_BLOCK_SIZE + HEAD_GAP : 0.0);
		double amountX = iconX + Math.max(0.0, BASE_ICON_SIZE - amountWidth);

		int backgroundLeft = (int) Math.floor(placement.left() - EDGE_BACKGROUND_PADDING);
		int backgroundTop = (int) Math.floor(placement.top() - EDGE_BACKGROUND_PADDING);
		int backgroundRight = (int) Math.ceil(placement.left() + placement.width() + EDGE_BACKGROUND_PADDING);
		int backgroundBottom = (int) Math.ceil(placement.top() + placement.height() + EDGE_BACKGROUND_PADDING);
		context.method_25294(backgroundLeft, backgroundTop, backgroundRight, backgroundBottom, EDGE_BACKGROUND_COLOR);

		context.method_51448().pushMatrix();
		context.method_51448().translate((float) placement.left(), (float) placement.top());
		context.method_51448().scale(EDGE_MARKER_SCALE, EDGE_MARKER_SCALE);
		drawArrow(context, placement.direction(), (int) Math.round(arrowX), MARKER_PADDING);

		if (showOwnerHead) {
			drawOwnerHead(context, client, ping.ownerUuid(), headX, 3.0);
		}

		context.method_51427(ping.stack(), (int) Math.round(iconX), 0);
		context.method_51433(client.field_1772, amountLabel, (int) Math.round(amountX), BASE_ICON_SIZE - BASE_TEXT_HEIGHT, 0xFFFFFFFF, true);
		drawDistanceBadge(context, client, distanceText, textWidth, contentWidth);
		context.method_51448().popMatrix();
	}

	private static void drawOwnerHead(class_332 context, class_310 client, UUID ownerUuid, double x, double y) {
		// Rechecks the head mode itself, independent of the flag callers pass.
		if (!shouldRenderOwnerHead(client)) {
			return;
		}

		class_640 playerEntry = client.method_1562() == null ? null : client.method_1562().method_2871(ownerUuid);
		// When method_1562 is null or holds no entry for the UUID, textures come from
		// class_1068.method_4648 keyed by that UUID.
		class_8685 skinTextures = playerEntry != null ? playerEntry.method_52810() : class_1068.method_4648(ownerUuid);
		class_2960 texture = skinTextures.comp_1626().comp_3627();
		int left = (int) Math.round(x);
		int top = (int) Math.round(y);
		int faceLeft = left + HEAD_BORDER;
		int faceTop = top + HEAD_BORDER;
		context.method_25294(left, top, left + HEAD_BLOCK_SIZE, top + HEAD_BLOCK_SIZE, HEAD_BACKGROUND);
		// Face layer, then hat layer of the 64x64 skin
		context.method_25290(class_10799.field_56883, texture, faceLeft, faceTop, 8.0F, 8.0F, HEAD_SIZE, HEAD_SIZE, 64, 64);
		// Drawn at the same spot as the previous layer, so it overlays it.
		context.method_25290(class_10799.field_56883, texture, faceLeft, faceTop, 40.0F, 8.0F, HEAD_SIZE, HEAD_SIZE, 64, 64);
	}

	private static boolean shouldRenderOwnerHead(class_310 client) {
		// The switch expression must cover every enum constant, so a new display mode needs a case
		// here.
		return switch (SelectConfigManager.get().playerHeadDisplayMode) {
			case OFF -> false;
			case MULTIPLAYER_ONLY -> ClientSessionCompat.isEffectivelyMultiplayer(client);
			case BOTH -> true;
		};
	}

	/**
	 * Centers the badge horizontally within baseWidth and places it below the icon and gap at y
	 * 18, 11 units tall. Example: baseWidth 36 and textWidth 30 give a badge spanning 0 to 36,
	 * with text starting at 3.
	 */
	private static void drawDistanceBadge(class_332 context, class_310 client, class_2561 distanceText, int textWidth, double baseWidth) {
		int badgeLeft = (int) Math.round((baseWidth - (textWidth + DISTANCE_BADGE_PADDING_X * 2.0)) * 0.5);
		int badgeTop = BASE_ICON_SIZE + BASE_TEXT_GAP;
		int badgeRight = badgeLeft + textWidth + DISTANCE_BADGE_PADDING_X * 2;
		int badgeBottom = badgeTop + BASE_TEXT_HEIGHT + DISTANCE_BADGE_PADDING_Y * 2;
		int textX = badgeLeft + DISTANCE_BADGE_PADDING_X;
		int textY = badgeTop + DISTANCE_BADGE_PADDING_Y;

		context.method_25294(badgeLeft, badgeTop, badgeRight, badgeBottom, DISTANCE_BADGE_BACKGROUND);
		context.method_51439(client.field_1772, distanceText, textX, textY, DISTANCE_BADGE_TEXT, true);
	}

	/**
	 * Placement is centered on the projected point, and occupancy uses the box grown by
	 * MARKER_PADDING on every side. Visibility is tested only once, on the unshifted box. Example:
	 * at scale 1 the padded height is 27 + 8 = 35, so attempt 2 moves the marker up by 70.
	 */
	private static MarkerPlacement resolvePlacement(int centerX, int centerY, double width, double height, int screenWidth, int screenHeight, List<MarkerBounds> occupiedBounds) {
		double top = centerY - height * 0.5;
		double left = centerX - width * 0.5;
		MarkerBounds bounds = new MarkerBounds(left - MARKER_PADDING, top - MARKER_PADDING, width + MARKER_PADDING * 2.0, height + MARKER_PADDING * 2.0);

		if (!isVisible(bounds, screenWidth, screenHeight)) {
			return null;
		}

		// Each next spot sits one padded box higher; when every spot collides, the projected one
		// is kept.
		for (int attempt = 0; attempt < MAX_LAYOUT_ATTEMPTS; attempt++) {
			double shift = attempt * bounds.height();
			MarkerBounds candidate = new MarkerBounds(bounds.left(), bounds.top() - shift, bounds.width(), bounds.height());
			if (occupiedBounds.stream().noneMatch(candidate::intersects)) {
				return new MarkerPlacement(left, top - shift, candidate);
			}
		}
		return new MarkerPlacement(left, top, bounds);
	}

	/**
	 * The direction is in screen orientation, with Y growing downward. The anchor is where a ray
	 * from the screen center along that direction meets the rectangle inset by EDGE_MARGIN.
	 * Example: on a 427x240 screen the safe half-extents are 195.5 and 102, and direction (50,
	 * -10) gives ratios 0.256 and 0.098. Scale is then 0.256, the anchor is (409, 80.9) and the
	 * arrow points RIGHT.
	 */
	private static EdgePlacement resolveEdgePlacement(double directionX, double directionY, int textWidth, int amountWidth, boolean showOwnerHead, int screenWidth, int screenHeight, List<MarkerBounds> occupiedBounds) {
		double width = computeEdgeContentWidth(textWidth, amountWidth, showOwnerHead) * EDGE_MARKER_SCALE;
		double height = (BASE_ICON_SIZE + BASE_TEXT_GAP + BASE_TEXT_HEIGHT) * EDGE_MARKER_SCALE;
		double halfWidth = screenWidth * 0.5;
		double halfHeight = screenHeight * 0.5;
		double safeHalfWidth = Math.max(halfWidth - EDGE_MARGIN, 1.0);
		double safeHalfHeight = Math.max(halfHeight - EDGE_MARGIN, 1.0);

		double dirX = directionX;
		double dirY = directionY;
		// A zero direction falls back to straight down.
		if (Math.abs(dirX) < 0.001 && Math.abs(dirY) < 0.001) {
			dirY = 1.0;
		}

		// Stretch the direction until it touches the inset screen rectangle
		double scale = Math.max(Math.abs(dirX) / safeHalfWidth, Math.abs(dirY) / safeHalfHeight);
		// Very short directions would divide by nearly zero; scale 1 leaves the anchor just beside
		// the screen center.
		if (scale < 0.001) {
			scale = 1.0;
		}

		// The axis whose ratio reaches the inset rectangle first picks the side, and its sign
		// picks the arrow.
		ArrowDirection direction = Math.abs(dirX) / safeHalfWidth >= Math.abs(dirY) / safeHalfHeight
			? (dirX >= 0.0 ? ArrowDirection.RIGHT : ArrowDirection.LEFT)
			: (dirY >= 0.0 ? ArrowDirection.DOWN : ArrowDirection.UP);
		double anchorX = halfWidth + dirX / scale;
		double anchorY = halfHeight + dirY / scale;

		// Rotating the direction by 90 degrees gives a line along the screen edge for alternate
		// spots.
		double tangentX = -dirY;
		double tangentY = dirX;
		double tangentLength = Math.hypot(tangentX, tangentY);
		if (tangentLength < 0.001) {
			tangentX = 1.0;
			tangentY = 0.0;
			tangentLength = 1.0;
		}

		tangentX /= tangentLength;
		tangentY /= tangentLength;

		// Spots slide along the tangent by 0, then +1, -1, +2, ... padded boxes; one step is long
		// enough to clear a padded box on at least one axis. No free spot gives null.
		double paddedWidth = width + MARKER_PADDING * 2.0;
		double paddedHeight = height + MARKER_PADDING * 2.0;
		// With a zero tangent component the double division yields Infinity, so min picks the
		// other axis; a horizontal tangent steps by paddedWidth.
		double stepLength = Math.min(paddedWidth / Math.abs(tangentX), paddedHeight / Math.abs(tangentY));
		for (int attempt = 0; attempt < EDGE_LAYOUT_ATTEMPTS; attempt++) {
			// (attempt + 1) / 2 is integer division, so eight attempts reach from three steps
			// below to four steps above the anchor.
			double offset = (attempt % 2 == 1 ? 1 : -1) * ((attempt + 1) / 2) * stepLength;
			// Clamping keeps the box on-screen. If the box is wider than the screen, clamp returns
			// 0 because the lower bound wins.
			double left = clamp(anchorX + tangentX * offset - width * 0.5, 0.0, screenWidth - width);
			double top = clamp(anchorY + tangentY * offset - height * 0.5, 0.0, screenHeight - height);
			MarkerBounds bounds = new MarkerBounds(left - MARKER_PADDING, top - MARKER_PADDING, paddedWidth, paddedHeight);
			if (occupiedBounds.stream().noneMatch(bounds::intersects)) {
				return new EdgePlacement(left, top, width, height, direction, bounds);
			}
		}
		return null;
	}

	private static double computeMarkerContentWidth(int textWidth, int amountWidth, boolean showOwnerHead) {
		double headSectionWidth = showOwnerHead ? HEAD_BLOCK_SIZE + HEAD_GAP : 0.0;
		return Math.max(headSectionWidth + Math.max(BASE_ICON_SIZE, amountWidth), textWidth + DISTANCE_BADGE_PADDING_X * 2.0);
	}

	/**
	 * Unlike the marker width, the head section here lies outside the max, and 10 units are added
	 * for the arrow and its gap. Example with the head, amountWidth 12 and textWidth 30: 10 + 13 +
	 * max(16, 36) = 59.
	 */
	private static double computeEdgeContentWidth(int textWidth, int amountWidth, boolean showOwnerHead) {
		double headSectionWidth = showOwnerHead ? HEAD_BLOCK_SIZE + HEAD_GAP : 0.0;
		return EDGE_ARROW_SIZE + EDGE_ARROW_GAP + headSectionWidth + Math.max(Math.max(BASE_ICON_SIZE, amountWidth), textWidth + DISTANCE_BADGE_PADDING_X * 2);
	}

	/**
	 * Each case fills a 7x7 shape from x, y: a three-row triangular head plus a one-pixel shaft.
	 */
	private static void drawArrow(class_332 context, ArrowDirection direction, int x, int y) {
		switch (direction) {
			case UP -> {
				context.method_25294(x + 3, y, x + 4, y + 1, 0xFFFFFFFF);
				context.method_25294(x + 2, y + 1, x + 5, y + 2, 0xFFFFFFFF);
				context.method_25294(x + 1, y + 2, x + 6, y + 3, 0xFFFFFFFF);
				context.method_25294(x + 3, y + 3, x + 4, y + 7, 0xFFFFFFFF);
			}
			case DOWN -> {
				context.method_25294(x + 3, y + 6, x + 4, y + 7, 0xFFFFFFFF);
				context.method_25294(x + 2, y + 5, x + 5, y + 6, 0xFFFFFFFF);
				context.method_25294(x + 1, y + 4, x + 6, y + 5, 0xFFFFFFFF);
				context.method_25294(x + 3, y, x + 4, y + 4, 0xFFFFFFFF);
			}
			case LEFT -> {
				context.method_25294(x, y + 3, x + 1, y + 4, 0xFFFFFFFF);
				context.method_25294(x + 1, y + 2, x + 2, y + 5, 0xFFFFFFFF);
				context.method_25294(x + 2, y + 1, x + 3, y + 6, 0xFFFFFFFF);
				context.method_25294(x + 3, y + 3, x + 7, y + 4, 0xFFFFFFFF);
			}
			case RIGHT -> {
				context.method_25294(x + 6, y + 3, x + 7, y + 4, 0xFFFFFFFF);
				context.method_25294(x + 5, y + 2, x + 6, y + 5, 0xFFFFFFFF);
				context.method_25294(x + 4, y + 1, x + 5, y + 6, 0xFFFFFFFF);
				context.method_25294(x, y + 3, x + 4, y + 4, 0xFFFFFFFF);
			}
		}
	}

	private static boolean isVisible(MarkerBounds bounds, int screenWidth, int screenHeight) {
		// True when any part of the box touches the screen; edges count as touching.
		return bounds.left + bounds.width >= 0.0 && bounds.left <= screenWidth && bounds.top + bounds.height >= 0.0 && bounds.top <= screenHeight;
	}

	/**
	 * Linear between the two distances, so 24 blocks gives progress 0.5 and scale 0.8.
	 */
	private static float resolveMarkerScale(double distance) {
		if (distance <= FULL_SIZE_DISTANCE) {
			return MAX_MARKER_SCALE;
		}

		if (distance >= MIN_SIZE_DISTANCE) {
			return MIN_MARKER_SCALE;
		}

		double progress = (distance - FULL_SIZE_DISTANCE) / (MIN_SIZE_DISTANCE - FULL_SIZE_DISTANCE);
		return (float) (MAX_MARKER_SCALE - progress * (MAX_MARKER_SCALE - MIN_MARKER_SCALE));
	}

	private static double clamp(double value, double min, double max) {
		return Math.max(min, Math.min(max, value));
	}

	@Environment(EnvType.CLIENT)
	private record MarkerBounds(double left, double top, double width, double height) {
		private boolean intersects(MarkerBounds other) {
			// Strict comparisons, so boxes that only share an edge do not collide.
			return left < other.left + other.width && left + width > other.left && top < other.top + other.height && top + height > other.top;
		}
	}

	@Environment(EnvType.CLIENT)
	private record MarkerPlacement(double left, double top, MarkerBounds bounds) {
	}

	@Environment(EnvType.CLIENT)
	private record EdgePlacement(double left, double top, double width, double height, ArrowDirection direction, MarkerBounds bounds) {
	}

	@Environment(EnvType.CLIENT)
	private enum ArrowDirection {
		UP,
		DOWN,
		LEFT,
		RIGHT
	}
}
