/*
 * Moves one tinted shape in a straight line across a maxX by maxY area: leftward, rightward,
 * upward or downward for dir 0 to 3. update first spends a delay timer and then advances the shape
 * by the elapsed time. Once the shape is wholly past the far edge, respawn picks a new color and
 * entry position and waits 2000 to 10000 before moving again.
 */
import java.util.Random;

final class Motion {

	public Motion(int speed, int dir, int maxX, int maxY, int size, int startPos, int timerOffset) {
		this.maxX = maxX;
		this.maxY = maxY;
		this.dir = dir;
		this.speed = speed;
		setRange(size, startPos);
		reset(timerOffset);
	}

	private static int abs(int num) {
		return num >= 0 ? num : -num;
	}

	public final int getColor() {
		return color;
	}

	public final int getSize() {
		return size;
	}

	public final int getStartPos() {
		return startPos;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	private void pickColor() {
		int channel = randomInRange(0, 2);
		int r = 0, g = 0, b = 0;

		switch (channel) {
		case 0:
			r = 0xff;
			g = 0xb7;
			b = randomInRange(0xb7, 0xff);
			break;
		case 1:
			r = randomInRange(0xb7, 0xff);
			g = 0xff;
			b = 0xb7;
			break;
		case 2:
			r = 0xb7;
			g = randomInRange(0xb7, 0xff);
			b = 0xff;
			break;
		}

		// One channel is full, one is fixed at 0xb7 and one is random; for example, case 0 with b
		// = 0xc0 packs to 0xffffb7c0.
		this.color = 0xff000000 + (r << 0x10) + (g << 0x8) + b;
	}

	/**
	 * Afterwards size is the vertical extent and startPos the horizontal one, as reset and update
	 * use them, so directions 2 and 3 swap the arguments.
	 */
	private void setRange(int size, int startPos) {
		switch (dir) {
		case 0:
		case 1:
			this.size = size;
			this.startPos = startPos;
			break;
		case 2:
		case 3:
			this.size = startPos;
			this.startPos = size;
			break;
		}
	}

	public final void update(long dt)
	{
		if (timer > 0) {
			timer -= dt;
			return;
		}

		// Speed is measured per 1024 time units; for example, speed 512 over dt 100 moves 50.
		int d = (int) ((((long) speed) * dt) >> 10);

		switch (dir) {
		case 0:

			posX -= d;
			if (posX + startPos < 0) {
				respawn();
			}
			break;
		case 1:
			posX += d;
			if (posX > maxX) {
				respawn();
			}
			break;
		case 2:
			posY -= d;
			if (posY + size < 0) {
				respawn();
			}
			break;
		case 3:
			posY += d;
			if (posY > maxY) {
				respawn();
			}
			break;
		}
	}

	// random num between [min, max]
	private static int randomInRange(int min, int max) {
		return abs(random.nextInt()) % (max - min + 1) + min;
	}

	private void reset(int timerOffset) {
		pickColor();

		this.timer = timerOffset;

		switch (dir) {
		case 0:
			posX = maxX;
			posY = randomInRange(0, maxY - size);
			break;
		case 1:
			posX = -startPos;
			posY = randomInRange(0, maxY - size);
			break;
		case 2:
			posX = randomInRange(0, maxX - startPos);
			posY = maxY;
			break;
		case 3:
			posX = randomInRange(0, maxX - startPos);
			posY = -size;
			break;
		}
	}

	private void respawn() {
		reset(randomInRange(2000, 10000));
	}

	private int color;
	private int dir;
	private int maxX;
	private int maxY;
	private int posX;
	private int posY;
	private long timer;
	private int size;
	private int speed;
	private int startPos;
	private static Random random = new Random();
}
