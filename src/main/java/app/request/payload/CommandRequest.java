/*
 * Names a JsonPayload whose first key, cmd, holds the given command.
 */
package app.request.payload;

public class CommandRequest extends JsonPayload {

	public CommandRequest(String command) {
		super(command);
	}
}
