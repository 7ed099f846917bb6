// Stand-in for the product's e-mail service: instead of sending, Parse Server's mails
// (e-mail verification, password reset) are written as JSON files
// {kind, to, subject, text, link, date} into a directory, so a test can read the link.
const fs = require('fs');
const path = require('path');

module.exports = function fileMailAdapter(dir) {
  let count = 0;
  function write(kind, mail) {
    fs.mkdirSync(dir, { recursive: true });
    const to = String(mail.to || 'unknown').replace(/[^A-Za-z0-9@._-]/g, '_');
    const name = `${Date.now()}-${process.pid}-${++count}-${kind}-${to}.json`;
    const body = { kind, date: new Date().toISOString(), ...mail };
    fs.writeFileSync(path.join(dir, name), JSON.stringify(body, null, 2) + '\n');
    return Promise.resolve();
  }
  return {
    sendMail(mail) {
      return write('mail', { to: mail.to, subject: mail.subject, text: mail.text });
    },
    sendVerificationEmail({ link, appName, user }) {
      return write('verification', {
        to: user.get('email'),
        subject: `Please verify your e-mail for ${appName}`,
        text: `Hi,\n\nYou are being asked to confirm the e-mail address ${user.get('email')} with ${appName}\n\nClick here to confirm it:\n${link}`,
        link,
      });
    },
    sendPasswordResetEmail({ link, appName, user }) {
      return write('password-reset', {
        to: user.get('email') || user.get('username'),
        subject: `Password Reset for ${appName}`,
        text: `Hi,\n\nYou requested to reset your password for ${appName}.\n\nClick here to reset it:\n${link}`,
        link,
      });
    },
  };
};
