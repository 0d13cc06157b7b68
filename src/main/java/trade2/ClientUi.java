/*
 * Singleton with two task controls. stopTask clears GameUtil.currentTask and closes the
 * GameSession. restartTask closes the session and reconnects with the saved host, port and name.
 * It exits with status 1 if that fails; otherwise it waits for a pong and calls restoreSnapshot on
 * the current TradeSession.
 */
package trade2;

import java.io.IOException;

public final class ClientUi
{

	private static ClientUi instance;

	public static ClientUi getInstance()
	{
		if (instance == null)
		{
			instance = new ClientUi();
		}
		return instance;
	}

	public final void stopTask()
	{
		GameUtil.currentTask = null;
		GameSession.getInstance().close();
	}

	public final void restartTask()
	{
		GameSession session = GameSession.getInstance();
		session.close();
		try
		{
			// reconnect reuses what the last connect saved, so connect must have run before.
			session.reconnect();
		}
		catch (IOException e)
		{
			System.out.println(new StringBuffer()
					.append("Không kết nối được: ").append(e.getMessage())
					.toString());
			System.exit(1);
		}
		// The pong means the server has answered the new login before the snapshot is restored.
		GameUtil.waitResponse();
		((TradeSession) GameUtil.currentTask).restoreSnapshot();
	}
}
