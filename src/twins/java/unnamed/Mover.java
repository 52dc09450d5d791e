package unnamed;

import calrarel.CalraRel;

public final class Mover {
	private int currentX;
	private int targetX;
	private int currentY;
	private int targetY;
	private int step;
	private boolean moving;
	private boolean active;
	private boolean finished;
	private boolean settled;

	static { CalraRel.classLoaded("z"); }

	public Mover() {
		step = 0;
	}
	
	//Ставим текущие и целевые координаты в указанную точку и запускаем
	//перемещение
	public final void start(int x, int y) {
		// Target is set equal to the current position, so both deltas are zero until setTarget is
		// called.
		this.currentX = x;
		this.targetX = x;
		this.currentY = y;
		this.targetY = y;
		moving = true;
		settled = false;
		active = true;
		finished = false;
	}

	//Устанавливаем целевые координаты для перемещения.
	public final void setTarget(int x, int y) {
		this.targetX = x;
		this.targetY = y;
	}

	//Является ли перемещение активным (в данный момент запущено)
	public final boolean isRunning() {
		// This stays true after stop() while finished is set, or while a moving signal has not
		// been consumed.
		return active || finished || moving;
	}

	//Останавливаем перемещение. Если оно не было заморожено, помечаем его
	//завершённым
	public final void stop() {
		// A settled or frozen move stops without being marked finished.
		if (settled) {
			active = false;
		} else {
			active = false;
			finished = true;
		}
	}

	//Мгновенно переносим текущий X в целевой
	public final void settleX(boolean viaEvent) {
		currentX = targetX;
		settled = true;
	}

	//Мгновенно переносим текущий Y в целевой
	public final void settleY(boolean viaEvent) {
		currentY = targetY;
		settled = true;
	}

	//Сколько осталось сместиться по X
	public final int getDeltaX() {
		return targetX - currentX;
	}

	//Сколько осталось сместиться по Y
	public final int getDeltaY() {
		return targetY - currentY;
	}

	//Возвращаем значение moving, после чего переключаем в false.
	public final boolean consumeMoving() {
		// This is a one-shot signal. A second call returns false until start() runs again.
		return isMoving(true);
	}

	public final boolean isMoving(boolean consume) {
		boolean result = moving;
		if (consume) {
			moving = false;
		}
		return result;
	}

	//Завершено ли перемещение
	public final boolean isFinished() {
		return finished;
	}

	//Спрашиваем, активно ли перемещение
	public final boolean isActive() {
		return this.active;
	}

	//Спрашиваем нашу координату.
	public final int getCurrentX() {
		return targetX;
	}

	//Спрашиваем нашу координату
	public final int getCurrentY() {
		return targetY;
	}

	//Сбрасываем все флаги состояния
	public final void reset() {
		// The settled flag is not cleared here; only start() clears it.
		moving = false;
		active = false;
		finished = false;
	}

	public final void cancelMoving() {
		moving = false;
	}

	//Фризим перемещение
	public final void freeze() {
		settled = true;
	}


	public static void staticClinitSuperClone() { CalraRel.classLoaded("z"); }

	public static void staticSuperCleaningRoutine() {
	}
}
